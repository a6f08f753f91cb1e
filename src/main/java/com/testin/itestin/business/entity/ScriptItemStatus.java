package com.testin.itestin.business.entity;

/**
 * Where a script exists and which side has changed since the last sync.
 */
public enum ScriptItemStatus {
	LocalOnly, ServerOnly, Synced, LocalNew, ServerNew, BothChanged//server and local both has changed since last time
}
