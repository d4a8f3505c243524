/*
 * Stand-in for pocketsphinx's native library. It holds nothing: the recognizer stand-in
 * (stubs/edu/cmu/pocketsphinx) is plain Java, and the game activity only loads this library.
 */
