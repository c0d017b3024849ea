/*
 * Declares no members, so it holds no styles and no state.
 */
package com.lorririx.aiart.strings;

public class Styles {
}
