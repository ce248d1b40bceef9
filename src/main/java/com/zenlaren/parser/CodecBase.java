/*
 * Empty base class; FrameCodec extends it and inherits nothing from it.
 */
package com.zenlaren.parser;

public class CodecBase
{
}
