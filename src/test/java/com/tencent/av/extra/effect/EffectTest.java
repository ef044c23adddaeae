/*
 * Robolectric tests of the effect classes that can be checked without a GL context. The first
 * checks that an EffectController given filter and pendant paths hands back the very frame it was
 * given and can then be destroyed. The second checks that TextureProgramFactory builds the
 * requested program class and returns the same instance on each later request for that class.
 */
package com.tencent.av.extra.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.tencent.av.extra.effect.process.EffectController;
import com.tencent.av.extra.effect.process.EffectFrame;
import com.tencent.av.extra.effect.program.RGBToYUVProgram;
import com.tencent.av.extra.effect.program.SharpenProgram;
import com.tencent.av.extra.effect.program.TextureProgram;
import com.tencent.av.extra.effect.program.TextureProgramFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GL calls do nothing here (no GL context): what is checked is what needs none. */
@RunWith(RobolectricTestRunner.class)
public class EffectTest {

    @Test
    public void controllerWithoutNativeLibraryPassesFramesThrough() {
        EffectController controller = new EffectController(RuntimeEnvironment.getApplication());
        controller.setFilter("assets://filter");
        controller.setPendant("assets://pendant");
        EffectFrame frame = new EffectFrame();
        // Only the identity of the returned frame is asserted, so the test never reads this
        // buffer's contents.
        frame.frameData = new byte[16];
        frame.frameWidth = 2;
        frame.frameHeight = 2;

        assertSame(frame, controller.effectProcess(frame));
        controller.destroy();
    }

    @Test
    public void factoryCachesOneProgramPerClass() {
        TextureProgramFactory factory = new TextureProgramFactory();
        TextureProgram yuv = factory.make(RGBToYUVProgram.class);

        assertEquals(RGBToYUVProgram.class, yuv.getClass());
        // The test pins RGBToYUVProgram's parameter count at 5, so any change to its parameter
        // list has to be matched here.
        assertEquals(5, yuv.getParameters().length);
        assertSame(yuv, factory.make(RGBToYUVProgram.class));
        TextureProgram sharpen = factory.make(SharpenProgram.class);
        assertEquals(SharpenProgram.class, sharpen.getClass());
        assertSame(sharpen, factory.make(SharpenProgram.class));
        // A request for the base class gets an instance distinct from the cached RGBToYUVProgram,
        // although that is a subclass, so the cache is keyed by the exact requested class rather
        // than by assignability.
        assertNotSame(yuv, factory.make(TextureProgram.class));
        // an unknown class gets a plain program, cached under its own name
        TextureProgram plain = factory.make(String.class);
        assertEquals(TextureProgram.class, plain.getClass());
        assertSame(plain, factory.make(String.class));
    }
}
