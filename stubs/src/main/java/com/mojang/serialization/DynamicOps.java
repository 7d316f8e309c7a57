// Stand-in for Mojang's DataFixerUpper: a data format that codecs read.
package com.mojang.serialization;

/**
 * Declares no methods here, unlike DataFixerUpper's DynamicOps, which declares the conversion
 * methods codecs use.
 */
public interface DynamicOps<T> {}
