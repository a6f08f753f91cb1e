/*
 * A thread that closes a socket once a timeout in milliseconds passes, counted from construction
 * rather than from start(); it polls every 10 ms and ends without closing if the socket is closed
 * elsewhere first.
 */
package com.testin.itestin.business.actions.utils;

import java.net.Socket;

public class SocketTerminator extends Thread{
	Socket socket = null;
	long timeout = 0;
	long current_time = 0;
	public SocketTerminator(Socket socket, int timeout){
		this.socket = socket;
		this.timeout = timeout;
		this.current_time = System.currentTimeMillis(); 
	}
	public void run(){
		// A null socket ends the thread at once.
		if(socket == null) return;
		long time_cost = System.currentTimeMillis() - current_time;
		while(time_cost < timeout && !socket.isClosed()){
			StepUtils.sleep(10);
			time_cost = System.currentTimeMillis() - current_time;
		}
		try{
			if(!socket.isClosed())
				socket.close();
		}catch(Exception ex){
			System.out.println("ignore Terminator's exception " + ex.getMessage());
		}
	}
}
