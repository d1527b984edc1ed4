/*
 * Enumerates three keyboard kinds: none, character and special.
 */
package com.quanenix.app.ncamera.applogin;

public enum KeyboardType {

  KeyboardTypeNone,
  KeyboardTypeCharacter,
  KeyboardTypeSpecial;
  
}
