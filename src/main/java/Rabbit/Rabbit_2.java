/*
 * Starts the game as a MIDlet: the constructor builds the canvas and GameThread around one
 * Display, startApp shows the canvas and starts the thread, and quit runs destroyApp before
 * notifying the platform.
 */
package Rabbit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Rabbit_2 extends MIDlet {
		    protected Display display; 
			private RabbitCanvas game=null;
			GameThread menu=null;
			private static Rabbit_2 instance = null; 
			boolean paused=false;
			public Rabbit_2() {
					display = Display.getDisplay(this);
			        game = new RabbitCanvas(display,this);
			        instance = this;
			        menu=new GameThread(display,game,this);

			}
		
			public void startApp() {				
					game.showCanvas();		
					// Only pauseApp sets paused, so a resume skips start(); a Java thread can be
					// started only once.
					if(!paused) menu.start();
			}
			
			public static Rabbit_2 getInstance() { 
			       return instance; 
			    } 
			  
			
			public void quit(){
				destroyApp(true); 
				notifyDestroyed(); 
			}
			
		
			 public void pauseApp() { 
			        paused=true;
			        notifyPaused(); 
			    } 
			
			
			public void destroyApp(boolean unconditional) {
					game=null;
		            menu=null;			        
			        display.setCurrent(null);
			}

}
