/*
 * Asks for a player name after a ranking score, saves it with the score in the canvas's rankings,
 * then either hands the display back to the canvas in screen state 11 or quits the MIDlet,
 * depending on game.lifeCount. The constructor builds the form and registers itself as its own
 * command listener; show() must be called to make it current.
 */
package Rabbit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class HighScoreForm extends Form implements CommandListener {
			private TextField nameField;
			private Command cancelCommand = null;
			private Command okCommand = null;
			private Display display = null;
			private int score = 0;
			private RabbitCanvas game = null;
			
			public HighScoreForm(Display d, RabbitCanvas game, int score) {
				super("英雄榜");
				display = d; 
				this.score = score;
				this.game = game;
				cancelCommand = new Command("取消", Command.BACK, 1);
				okCommand = new Command("确定", Command.OK, 1); 
				// Input is limited to 4 characters of any kind.
				nameField = new TextField(
					"恭喜您闯入排行榜，请输入您的姓名",
					"",
            				4,
					TextField.ANY			
					);
					addCommand (cancelCommand); 
                    addCommand (okCommand);
                    setCommandListener (this);
					append (nameField);
			}

			public void show() {
						display.setCurrent(this);
			}

			public void commandAction(Command c, Displayable d)
			{
					if (c == cancelCommand)  {
						// Cancel with one life left quits. With any other count the canvas comes
						// back in screen state 11 with rankings reloaded and keys, the static
						// score and menuStep reset.
						if(game.lifeCount==1){						
						game.midlet.quit();
						}
else
						{
						game.resetKeys();
						game.screenState=11;
						game.rankings.loadEntries();
						RabbitCanvas.score=0;
			game.menuStep=0;
game.levelDone=true;
						display.setCurrent(game);
						} 
					}
					
						if (c == okCommand)  {
							String playerName=nameField.getString();
							// Blank or whitespace-only input is replaced by a default name before
							// saving.
							if(playerName.trim().length()==0) playerName="玩家";
							game.rankings.saveEntry(score,playerName);
							game.demoMode=false;
							game.levelDone=true;
							// After saving, a lifeCount of 0 returns to the canvas the same way
							// cancel does; any other count quits.
							if(game.lifeCount==0){
							game.screenState=11;
							game.rankings.loadEntries();
							RabbitCanvas.score=0;
			game.menuStep=0;
							display.setCurrent(game);
							} else{
							game.midlet.quit();							
							display.setCurrent(null);
							}
					}
}
}
