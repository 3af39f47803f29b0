package de.ralteno.twsorderbot.utils;

/** Common superclass of the status carriers; it adds no members of its own. */
public class StatusBase {

}
