package stubs;

/**
 * Test access to the native engine stand-in (stubs/native/amain.c): what the app handed the
 * engine, by key, and values the stand-in's getters answer.
 */
public final class EngineProbe {
	public static native String get(String key);
	public static native void set(String key, String value);
}
