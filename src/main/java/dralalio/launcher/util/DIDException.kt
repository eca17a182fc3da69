/*
 * Declares an exception that carries no message, cause or data.
 */
package dralalio.launcher.util

class DIDException : Exception()
