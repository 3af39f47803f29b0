/*
 * Declares a JFrame subclass that adds no members of its own.
 */
package de.ralteno.twsorderbot.utils;

import javax.swing.JFrame;

public class InfoFrameA extends JFrame{

}
