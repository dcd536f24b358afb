/*
 * Stand-in for the native script engine's libraries that protected builds load (c++_shared and the
 * engine itself). Rhino is the engine here, so these libraries are empty: they only let
 * System.loadLibrary succeed.
 */
