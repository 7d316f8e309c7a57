// Stand-in for Mojang's DataFixerUpper: reads a value from data.
package com.mojang.serialization;

/**
 * parse is abstract here; in DataFixerUpper it is a default method built on decode.
 */
public interface Codec<A> {

    <T> DataResult<A> parse(DynamicOps<T> ops, T eingabe);
}
