/*
 * Unchecked cast to the caller's expected type; a mismatch fails where the value is used.
 */
package app.sync;

public class Casts {
    public static <T> T cast(Object o){
        return (T) o;
    }
}
