package com.testin.itestin.business.entity;

/**
 * The history of a script in the script list; no member of it is used here.
 */
public class ScriptHistoryInfo {
}
