/*
 * Shared tool number: MainActivity's menu writes it, and the editor reads it.
 */
package com.alviza.photo.retouch.remove.items.from.photo.Subfile;

/**
 * The tool picked in the main menu: 1 Object Remover, 2 Quick Remover, 3 Clone Stamp.
 */
public class Glob {
    public static int position;
}
