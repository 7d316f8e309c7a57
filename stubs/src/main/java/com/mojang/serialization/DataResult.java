// Stand-in for Mojang's DataFixerUpper: a read value or the reason it could not be read.
package com.mojang.serialization;

import java.util.Optional;

public record DataResult<R>(Optional<R> result, Optional<Error<R>> error) {

    public static <R> DataResult<R> success(R wert) {
        return new DataResult<>(Optional.of(wert), Optional.empty());
    }

    public static <R> DataResult<R> error(String grund) {
        return new DataResult<>(Optional.empty(), Optional.of(new Error<>(grund)));
    }

    public record Error<R>(String message) {}
}
