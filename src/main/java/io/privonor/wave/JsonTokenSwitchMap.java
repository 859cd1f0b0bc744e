/*
 * Lookup table from a Moshi JsonReader.Token ordinal to a case number from 1 to 6, for use in
 * switch statements. Tokens not assigned below, such as NAME or END_DOCUMENT, map to 0.
 */
package io.privonor.wave;

import com.squareup.moshi.JsonReader.Token;

public abstract class JsonTokenSwitchMap {
    public static final int[] $SwitchMap$io$privonor$wave$JsonToken;

    static {
        int[] indices = new int[Token.values().length];
        // Each assignment is guarded, so a constant missing from the runtime enum leaves its slot
        // at 0 instead of failing class initialization.
        try {
            indices[Token.BEGIN_ARRAY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            indices[Token.BEGIN_OBJECT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            indices[Token.STRING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            indices[Token.NUMBER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            indices[Token.BOOLEAN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            indices[Token.NULL.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$privonor$wave$JsonToken = indices;
    }
}
