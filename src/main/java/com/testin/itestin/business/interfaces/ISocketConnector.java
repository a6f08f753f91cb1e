/*
 * Sends a command with params under connect and read timeouts and returns a string.
 */
package com.testin.itestin.business.interfaces;

public interface ISocketConnector
{
	public String request(String command, String params, int connectTimeout, int readTimeout);
}
