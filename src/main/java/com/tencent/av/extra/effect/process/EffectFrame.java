/*
 * Mutable holder for one video frame's pixel bytes, size, rotation and format.
 */
package com.tencent.av.extra.effect.process;

/**
 * 一帧视频数据
 */
public class EffectFrame {
    public byte[] frameData;
    public int frameWidth;
    public int frameHeight;
    /** 旋转角度, 以90度为单位(0-3) */
    public int frameAngle;
    /** 数据格式, 读取器输出的RGBA缓冲区为0x15 */
    public int frameFormat;
}
