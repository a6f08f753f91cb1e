package com.testin.itestin.business.entity;

/**
 * A component that a script uses, kept in the script's extension info; no member of it is used
 * here.
 */
public class ComponentInScript {
}
