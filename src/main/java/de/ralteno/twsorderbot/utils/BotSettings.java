package de.ralteno.twsorderbot.utils;

/** The settings of a bot, as BotBase holds them; nothing reads a member yet. */
public class BotSettings {

}
