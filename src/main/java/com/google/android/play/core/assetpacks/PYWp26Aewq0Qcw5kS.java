/*
 * Unchecked exception carrying a message, an optional cause and an int that is -1 unless a
 * constructor receives one.
 */
package com.google.android.play.core.assetpacks;

final class PYWp26Aewq0Qcw5kS extends RuntimeException {

  /**
   * Final, so fixed when constructed; the caller's int is stored unchanged.
   */
  final int E6RBWLzNGOTyS97kIDKLF;

  PYWp26Aewq0Qcw5kS(String str) {
    super(str);
    this.E6RBWLzNGOTyS97kIDKLF = -1;
  }

  PYWp26Aewq0Qcw5kS(String str, int i) {
    super(str);
    this.E6RBWLzNGOTyS97kIDKLF = i;
  }

  PYWp26Aewq0Qcw5kS(String str, Exception exc) {
    super(str, exc);
    this.E6RBWLzNGOTyS97kIDKLF = -1;
  }

  PYWp26Aewq0Qcw5kS(String str, Exception exc, int i) {
    super(str, exc);
    this.E6RBWLzNGOTyS97kIDKLF = i;
  }
}
