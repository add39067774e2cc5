package Rabbit;

import com.nokia.mid.sound.Sound;

import java.util.Random;

import javax.microedition.lcdui.Display;

// Main Game Loop Thread
// Controls game state machine and timing
// Handles all game logic updates
public class GameThread extends Thread
{
	// Parent MIDlet reference for high score screens
	private Rabbit_2 parent1 = null;

	// Game canvas reference for direct access to state
	private RabbitCanvas game = null;

	// Thread running flag
	boolean running = true;

	// Unused state flags
	private boolean firstRun = true;
	private boolean executed = false;
	private boolean ready = true;
	private boolean gameOver = false;
    
    // Frame delay in milliseconds (controls game speed)
    static int frameDelay = 100;
    
	// Silence detection for music restart
	private int silenceCounter = 0;
	private boolean startMusicFlag = true;
	
	// Display passed in by the MIDlet
    private Display display = null;
    
	private boolean working = false;

    // Random number generator for game logic
	Random random = new Random();

	// High score entry form
	HighScoreForm loader;
	
	// Initialize game thread with references to display, canvas, and MIDlet
	public GameThread(Display display, RabbitCanvas canvas, Rabbit_2 parent)
	{
	    this.display = display;
		this.game = canvas;
		this.parent1 = parent;
	}

	// Sleep helper - pauses thread execution safely
	protected void pause(long milis)
	{
		try {
		    Thread.sleep(milis);
		} catch (Exception e) {}
	}

	// Wait for a specified number of seconds or until a key is pressed
	private void waitForSeconds(int seconds)
	{
		// Whole frames only: with frameDelay 100, 3 seconds gives 3000 / 100 = 30 waits of 100 ms
		// each. The product seconds * 1000 is computed in int arithmetic.
		int frameCount = (seconds * 1000) / frameDelay;
		game.stepFlag = 0;
		
		// A positive count waits at most frameCount frames. Zero or a negative count waits with no
		// time limit until stepFlag turns nonzero.
		if (seconds > 0) {
    		for (int i = 0; i < frameCount; i++) {
    			pause(frameDelay);
    			if (game.stepFlag != 0) {
    				break;
    			}
    		}
		} else {
    		do {
    			pause(frameDelay);
    		} while (game.stepFlag == 0);
    	}
        
		// Key state is cleared on both exits, so the key that ended the wait is not read again as
		// game input.
		game.resetKeys();
	}

	// Repaint screen for specified duration or until interrupted
	private void repaintTimed(int seconds)
	{
		// Same arithmetic as waitForSeconds: 2 seconds at frameDelay 100 gives 20 repaint frames.
		int frameCount = (seconds * 1000) / frameDelay;
		game.stepFlag = 0;
		
		// A non-positive count neither repaints nor waits; it only clears the keys.
		if (seconds > 0) {
    		for (int i = 0; i < frameCount; i++) {
    			pause(frameDelay);
                game.effectFrame++;
                game.repaint();
    			
    			// A key press ends the effect early only after effectFrame has passed 10, so the
    			// first frames of the animation always play. effectFrame is never reset here, so
    			// its starting value decides how soon a key can interrupt.
    			if ((game.stepFlag != 0) && (game.effectFrame > 10)) {
    				break;
    			}
    		}
		}
    	
		game.resetKeys();
	}

	// Repaint screen while counting frames
	private void repaintTimedCount(int seconds)
	{
		// Identical to repaintTimed. With 5 seconds at frameDelay 100 this runs at most 50 repaint
		// frames.
		int frameCount = (seconds * 1000) / frameDelay;
		game.stepFlag = 0;
		
		if (seconds > 0) {
    		for (int i = 0; i < frameCount; i++) {
    			pause(frameDelay);
                game.effectFrame++;
                game.repaint();
    			
    			if ((game.stepFlag != 0) && (game.effectFrame > 10)) {
    				break;
    			}
    		}
		}
        
		game.resetKeys();
	}

	// Main game loop - handles all game states and updates
	public void run()
	{
		while (running)
		{
			// Skip game logic while paused
			if (game.paused) {
                continue;
            }

			// Small delay between game loop iterations
    		pause(1);

    		// Start music if needed (during gameplay)
    		if ((game.screenState == 1) || (game.screenState == 3))
    		{
                if (startMusicFlag) {
                    SoundEffects.playSound2();
    				startMusicFlag = false;
                }
                
                // Still playing
    			if (SoundEffects.sound2.getState() == Sound.SOUND_PLAYING) {
    				silenceCounter = 0;
                } else {
                    // Restart music after 5 frames of silence for looping
                    silenceCounter++;
    				// The counter is compared with ==, not >=, so a restart is requested once per
    				// silent run. It is reset only after the sound reports state 0 again.
    				if (silenceCounter == 5) {
                        startMusicFlag = true;
                    }
                }
    		}

			// ---- GAME STATE MACHINE ----
			// States are controlled by game.screenState
			
			// Intro splash screen
			if (game.screenState == -3)
			{
    			pause(10);
				// About 21 passes of at least 11 ms each (the 1 ms pause plus 10 ms) before the
				// second splash screen.
				game.frameTimer++;
				if (game.frameTimer > 20) {
					game.screenState = -2;
    				game.frameTimer = 0;
					game.resetKeys();
				}
			}
			// Second splash screen
			else if (game.screenState == -2)
			{
			    pause(10);
                // frameTimer is not reset on this exit, so it keeps counting from above 20 into
                // later states.
                game.frameTimer++;
                if (game.frameTimer > 20) {
                    game.screenState = -1;
                    game.resetKeys();
                }
			}
			// Transition to the main menu
			else if (game.screenState == 101)
			{
			    game.repaint();
				// Gives the menu frame time to draw before state 3 starts reading keys. The keys
				// are cleared so the key that left the splash screens does not select a menu item.
				pause(200);
				game.resetKeys();
				game.screenState = 3;
			}
			// Show high scores and exit
			else if (game.screenState == 555)
			{
                // Check if player beat any high scores and show entry form
				game.demoMode = false;
                game.levelDone = false;
                game.rankings.loadEntries();
                
                // Check if current score qualifies for high score table
                for (int i = 0; i < game.rankings.count; i++) {
                	// The score qualifies if it beats any listed entry. With an empty table (count
                	// 0) it never qualifies, and the game quits directly.
                	if (RabbitCanvas.score > game.rankings.scores[i]) {
                        game.demoMode = true;
                        break;
                    }
                }
					
				if (game.demoMode && (!game.levelDone)) {
				    loader = new HighScoreForm(parent1.display, game, RabbitCanvas.score);
					loader.show();
					// The game thread blocks here until the form sets levelDone. screenState is
					// not changed, so after the form returns, state 555 runs again and checks the
					// table once more.
					while (!game.levelDone) {
					    pause(200);
                    }
				} else {
				    pause(100);
				    // The thread stops after this pass: running is false, and the final repaint
				    // and gc are skipped.
				    running = false;
				    SoundEffects.stopAll();
				    parent1.quit();
				}
			}
			// Wait for key press or timeout
			else if (game.screenState == -1)
			{
				// Waits at most 20 × 100 ms, about 2 seconds, unless stepFlag becomes exactly 1.
				for (int counter = 0; counter < 20; counter++) {
					pause(100);
					if (game.stepFlag == 1) {
						break;
					}
				}
				
				game.resetKeys();
				// stepFlag is cleared after resetKeys, so state 101 starts with no pending step.
				game.stepFlag = 0;
				game.screenState = 101;
			}
			// Title screen - show for up to 320 frames or until a key is pressed
			else if (game.screenState == 0)
			{
				game.stepFlag = 0;
                
				// Up to 320 × 100 ms, about 32 seconds. scoreBonus and frameCount advance every
				// frame to drive the title animation.
				for (int counter = 0; counter < 320; counter++) {
					pause(100);
					RabbitCanvas.frameCount++;
    				game.scoreBonus++;
					game.repaint();
    				
					// Only the two soft keys, held or pressed, end the title screen. Other keys
					// are ignored.
					if ((game.softKeyBHeld == 1) || (game.softKeyAHeld == 1) || (game.softKeyBPressed == 1) || (game.softKeyAPressed == 1)) {
						break;
					}
				}
				
				game.resetKeys();
				game.screenState = 3;
			}
			// Return to the main menu
			else if (game.screenState == 2)
			{
    			game.stepFlag = 0;
				game.resetKeys();
				game.screenState = 3;
			}
			// Main menu screen
			else if (game.screenState == 3)
			{
				// About one menu step per 100 ms, which also paces the scroll animation below.
				pause(100);
                                
    			// Handle menu navigation
                if (game.pressedKeyFour == 1) {
                    game.pressedKeyFour = 0;
                    game.menuStep--;
    				game.selectedSlot = -2;
                }
                else if (game.pressedKeySix == 1) {
                    game.pressedKeySix = 0;
                    game.menuStep++;
    				game.slotOffset = 2;
                }
    			// Resume a running game
    			else if ((game.softKeyBPressed != 1) && (game.pressedKeyFive != 1)) {
    				if ((game.softKeyAPressed == 1) && (game.currentIndex == 1)) {
    					game.softKeyAPressed = 0;
    					game.screenState = 1;
    					game.menuMode = true;
    				}
    			}
    			// Select menu option
    			else {
    			    // The select keys are cleared before dispatch, so a held key does not choose a
    			    // second item on the next pass.
    			    game.softKeyBPressed = 0;
    			    game.pressedKeyFive = 0;
    				if (game.menuStep == 0) {
                        // Start new game
                        RabbitCanvas.score = 0;
                        game.loadLevel();
                        game.screenState = 1;
                        game.menuMode = true;
                    } else if (game.menuStep == 1) {
                        // Show story
                        game.screenState = 8;
                        // The numbers 153, 180 and 11 are passed unchanged to setMessage.
                        game.setMessage(game.storyText, 153, 180, 11);
                        game.parseIndex = 0;
    					game.scrollDelay = 0;
    					game.menuIndex = 0;
                    } else if (game.menuStep == 2) {
                        // Options/settings screen
                        game.screenState = 10;
                        // Options work on copies (toolMode, volumeLevel). The real values are
                        // written back only when the player confirms with soft key B in state 10.
                        game.toolMode = game.level;
                        game.volumeLevel = SoundEffects.volume;
    				} else if (game.menuStep == 3) {
                        // High scores screen
                        game.screenState = 11;
    					game.rankings.loadEntries();
                        game.volumeLevel = SoundEffects.volume;
                    } else if (game.menuStep == 4) {
                        // Quit game - show high scores
                        game.screenState = 555;
                        // lifeCount is set before the quit path in state 555.
                        game.lifeCount = 1;
                    }
    			    
    				game.resetKeys();
    			}
                
    			// Smooth menu animation
                if ((game.menuStep * 15) > game.scrollDelay) {
                    game.scrollDelay += 15;
                }
                if ((game.menuStep * 15) < game.scrollDelay) {
                    game.scrollDelay -= 15;
                }
                
                // Wrap menu selection
                if (game.scrollDelay >= (game.menuItems.length * 15)) {
                   game.scrollDelay = 0;
                   game.menuStep = 0;
                }
                
                // Moving up from item 0 makes scrollDelay -15, so it wraps to the last item. With 5
                // items this gives menuStep 4 and offset 60.
                if (game.scrollDelay <= -15) {
                    game.menuStep = game.menuItems.length - 1;
                    game.scrollDelay = game.menuStep * 15;
                }
			}
            // Story scrolling screen
            else if (game.screenState == 8)
            {
                if (game.pressedKeyTwo == 1) {
                    game.pressedKeyTwo = 0;
    				// menuIndex is clamped to 0..pageCount-1. With pageCount 0 it can only go down
    				// to 0.
    				if (game.menuIndex > 0) {
                        game.menuIndex--;
                    }
                } else if (game.pressedKeyEight == 1) {
                    game.pressedKeyEight = 0;
    				if (game.menuIndex < (game.pageCount - 1)) {
                        game.menuIndex++;
                    }
                } else if ((game.softKeyBPressed == 1) || (game.pressedKeyFive == 1) || (game.softKeyAPressed == 1))
                {
    				game.stepFlag = 0;
                    game.resetKeys();
                    game.screenState = 3;
                }
            }
            // Wait for a key, then back to the menu
    		else if (game.screenState == 9)
            {
    			// Blocks the game thread, repainting every 100 ms, until stepFlag is exactly 1.
    			game.stepFlag = 0;
    			do {
    				pause(100);
                    RabbitCanvas.frameCount++;
                    game.repaint();
    			} while (game.stepFlag != 1);
    			
    			game.stepFlag = 0;
    			game.resetKeys();
                game.screenState = 3;
            }
            // Settings/options screen - configure difficulty and volume
            else if (game.screenState == 10)
            {
                RabbitCanvas.frameCount++;
    			
    			// Check for both button presses (cancel/confirm)
                if ((game.softKeyBHeld == 1) || (game.softKeyBPressed == 1)) {
					// Soft key B confirms: the copied volume and level are written back. Soft key
					// A leaves without writing them, so the edits are discarded.
					SoundEffects.volume = game.volumeLevel;
    				game.softKeyBPressed = 0;
    				game.screenState = 3;
                    game.level = game.toolMode;
    			} else if ((game.softKeyAHeld == 1) || (game.softKeyAPressed == 1)) {
                    game.screenState = 3;
    				game.softKeyAPressed = 0;
                }
    			// Navigate between options
                else if ((game.key2 == 1) || (game.pressedKeyTwo == 1)) {
                    // Only two options exist, 0 (level) and 1 (volume). Both directions wrap
                    // between them.
                    if (game.selectedOption > 0) {
                        game.selectedOption--;
                    } else {
                        game.selectedOption = 1;
                    }
    				game.pressedKeyTwo = 0;
                } else if ((game.key8 == 1) || (game.pressedKeyEight == 1)) {
    				if (game.selectedOption < 1) {
    					game.selectedOption++;
    				} else {
    					game.selectedOption = 0;
    				}
    				game.pressedKeyEight = 0;
                }
                // Adjust difficulty level
                else if ((game.key6 == 1) || (game.pressedKeySix == 1)) {
                    if (game.selectedOption == 0) 
                    {
                        // The level can rise only to the lower of 9 and levelRecord, the highest
                        // level reached.
                        if ((game.toolMode < 9) && (game.toolMode < game.levelRecord)) {
                            game.toolMode++;
                        }
                        // exitFlag tells which adjustment was made: 3 is level up, 4 is volume up,
                        // 1 is level down, 2 is volume down.
                        game.exitFlag = 3;
                    } else if (game.selectedOption == 1) {
                        if (game.volumeLevel < 10) {
                            game.volumeLevel++;
                        }
                        game.exitFlag = 4;
                    }
                    game.pressedKeySix = 0;
					// The preview plays at the volume being edited, before it is confirmed.
					SoundEffects.playIntro(game.volumeLevel);
                } else if ((game.key4 == 1) || (game.pressedKeyFour == 1)) {
                    if (game.selectedOption == 0) 
                    {
                        // The lowest level that can be chosen is 1, and volume is kept in the
                        // range 0..10.
                        if (game.toolMode > 1) {
                            game.toolMode--;
						}
						game.exitFlag = 1;
                    } else if (game.selectedOption == 1) {
                        if (game.volumeLevel > 0) {
                            game.volumeLevel--;
                        }
                        game.exitFlag = 2;
					}
                    game.pressedKeyFour = 0;
					SoundEffects.playIntro(game.volumeLevel);
                }
    			
                // All keys are cleared every pass, so each press makes exactly one change.
                game.resetKeys();
            }
            // High scores screen - wait for continue button
            else if (game.screenState == 11)
            {
    			game.stepFlag = 0;
    			do {
    				pause(100);
                    RabbitCanvas.frameCount++;
                    game.repaint();
    			} while (game.stepFlag != 1);
    			
				game.stepFlag = 0;
				game.resetKeys();
                game.screenState = 3;
            }
            // Idle state - no repaint
            else if (game.screenState == 19)
            {
                pause(200);
                // The continue skips the shared repaint at the end of the loop.
                continue;
            }
			// ---- MAIN GAMEPLAY LOOP ----
			// This is where active game logic happens
			else if (game.screenState == 1)
			{
    			// Update star animations (use counter values)
    			for (int i = 0; i < game.stars.length; i++) {
                    // Decrement counter (backwards from size to 0)
                    if (game.stars[i] > 0) {
                        game.stars[i]--;
                    } else {
                        // When counter reaches 0, randomly respawn star
                        if (Math.abs(random.nextInt()) % 10 < 2) {
                            game.stars[i] = 4; // Reset to initial counter value
                        }
                    } 
                }
                
				RabbitCanvas.frameCount++;
    			
				// The status text is frameCount divided by frameDelay. With frameDelay 100, 250
				// ticks shows "2".
				game.status = ("" + (RabbitCanvas.frameCount / frameDelay));
                
				if (game.panning == 1)
                {
                    pause(200);
					// Animation sequence
					game.stepFlag = 0;
	                
					// Up to 50 × 100 ms, about 5 seconds. A key ends it early. action is forced to
					// 7 every frame.
					for (int counter = 0; counter < 50; counter++)
					{
					    pause(100);
                        
						for (int j = 0; j < game.enemyCount; j++) {
                            game.enemies[j].animate();
                        }
						
						game.player.action = 7;
                        
	                    game.repaint();
	                    game.serviceRepaints();
	                    
						if (game.stepFlag != 0) {
							break;
						}
					}
					
					game.stepFlag = 0;
					game.panning = 0;
					game.resetKeys();
                }
				else
				{
                    // hitState ends the game unless the tool menu is open. While the menu is open,
                    // even a hit waits.
                    if (game.hitState != 0 && game.toolMenuOpen == 0) {
                        SoundEffects.playSound4();
        				// repaintTimed reads effectFrame without resetting it, so the length of
        				// the death effect depends on its earlier value.
        				repaintTimed(2);
        
    					game.levelDone = false;
                        // currentIndex 0 stops the menu from resuming this game.
                        game.currentIndex = 0;
                        game.demoMode = false;
                        game.rankings.loadEntries();
                        
                        // Check if player beat any high scores and show entry form
                        for (int i = 0; i < game.rankings.count; i++) {
                        	if (RabbitCanvas.score > game.rankings.scores[i]) {
                                game.demoMode = true;
                                break;
                            }
                        }
    					
    					// levelDone was just set to false, so this test depends only on demoMode.
    					// The thread then blocks until the high score form finishes.
    					if (game.demoMode && (!game.levelDone)) {
    					    loader = new HighScoreForm(parent1.display, game, RabbitCanvas.score);
    						loader.show();
    						while (!game.levelDone) {
    						    pause(200);
                            }
    					} else {
    					    // Show high scores screen
                            game.screenState = 11;
    						game.rankings.loadEntries();
    					}
                    } else
                    // Level completed
                    if (RabbitCanvas.levelCleared != 0 && game.toolMenuOpen == 0)
                    {
                        SoundEffects.playSound3();
                        // About 5 seconds of effect at frameDelay 100.
                        repaintTimedCount(5);
    					pause(100);
                        
                        // Check if game complete (9 levels done)
                        if (game.level >= 9) {
                            game.level = 1;
        
    						game.levelDone = false;
                            game.currentIndex = 0;
                            game.demoMode = false;
                            game.rankings.loadEntries();
                            
                            // Check if player beat any high scores and show entry form
                            for (int i = 0; i < game.rankings.count; i++) {
                            	if (RabbitCanvas.score > game.rankings.scores[i]) {
                                    game.demoMode = true;
                                    break;
                                }
                            }
        					
        					if (game.demoMode && (!game.levelDone)) {
        					    // While the form is open, screenState stays 1 with hitState and
        					    // levelCleared unchanged, so when the form returns this branch can
        					    // run again.
        					    loader = new HighScoreForm(parent1.display, game, RabbitCanvas.score);
        						loader.show();
        						while (!game.levelDone) {
        						    pause(200);
                                }
        					} else {
        					    // Show high scores screen
                                game.screenState = 11;
        						game.rankings.loadEntries();
            				}
                        } else {
                            // Advance to next level
                            game.level++;
                            game.loadLevel();
    					}
                    } else
                    // Tool inventory menu is open - handle tool selection
                    if (game.toolMenuOpen > 0)
                    {
                        // Previous tool
                        if ((game.key4 == 1) || (game.pressedKeyFour == 1))
                        {
                            // There are 5 tools, indices 0..4, and selection wraps in both
                            // directions.
                            if (game.selectedTool > 0) {
                                game.selectedTool--;
                            } else {
                                game.selectedTool = 4;
    						}
                            game.pressedKeyFour = 0;
                        }
        				// Close tool menu and use the selected tool
                        else if ((game.softKeyBPressed == 1) || (game.pressedKeyFive == 1)) {
                            game.toolMenuOpen = 0;
                            // A tool is placed only if its count is positive. The menu closes
                            // either way.
                            if (game.toolCounts[game.selectedTool] > 0) {
                                game.player.useTool(game.selectedTool);
    						}
                            game.pressedKeyFive = 0;
    						game.softKeyBPressed = 0;
                        }
        				// Next tool
        				else if ((game.key6 == 1) || (game.pressedKeySix == 1)) {
                            if (game.selectedTool < 4) {
                                game.selectedTool++;
    						} else {
                                game.selectedTool = 0;
    						}
                            game.pressedKeySix = 0;
                        } else
        				// Close tool menu without selecting
        				if ((game.softKeyAHeld == 1) || (game.softKeyAPressed == 1))
        				{
        					game.toolMenuOpen = 0;
                            game.softKeyAPressed = 0;
        				}
        
        			    game.resetKeys();
                    } else
                    // Normal gameplay - update game logic
                    if (game.toolMenuOpen == 0)
					{
    					// Low energy on the bar: let go
    					if (game.player.isOnBar() && (game.energy < 15)) {
                            game.player.leaving = 1;
                            game.player.mode = 5;
                            game.player.stepCounter = 0;
                            game.player.y += 24;
                        }
    					
                        // Count down the sprint effect
    					if (game.sprintFlag == 1) {
                            // rowShift advances once every 10 ticks, so the sprint ends after
                            // rowShift passes 10, about 110 ticks.
                            if ((RabbitCanvas.frameCount % 10) == 0) {
                                game.rowShift++;
                            }
    						if (game.rowShift > 10) {
                                game.rowShift = 0;
                                game.sprintFlag = 0;
    						}
                        }
                        
                        // Count down the shield effect
    					if (game.shieldFlag == 1) {
                            // The shield lasts until cursorIndex passes 19, about 200 ticks.
                            if ((RabbitCanvas.frameCount % 10) == 0) {
                                game.cursorIndex++;
                            }
    						if (game.cursorIndex > 19) {
                                game.cursorIndex = 0;
                                game.shieldFlag = 0;
    						}
                        }
                        
    					// Handle player actions and animations
    					if (game.player.action > 0)
    					{
                            switch (game.player.action)
                            {
                                case 1:
                                    game.player.tickStunned();
                                    break;
                                    
                                case 2:
    								// Snap to the column grid
    								if (((game.player.x % 18) > 0) && ((game.player.x % 18) < 9)) {
                                        game.player.x = game.player.getColumn() * 18;
                                    } else if ((game.player.x % 18) >= 9) {
    									game.player.x = game.player.getColumn() * 18;
    								}
    								game.player.tickDig();
                                    break;
                                    
                                case 3:
                                    game.player.tickPullUp();
                                    break;
                                    
                                case 6:
                                    game.player.tickCharge();
                                    break;
                                    
    							case 7:
                                    game.player.tickBlink();
                                    break;
                                    
                                case 8:
                                    game.player.tickFast();
                                    break;
                                    
                                case 10:
                                    game.player.tickRecover();
                                    break;
                                    
                                case 11:
                                    game.player.tickSpin();
                                    break;
                                    
                                case 12:
                                    game.player.tickDig();
                                    break;
                                    
    							case 13:
                                    game.player.tickGrow();
                                    break;
                            }
                        }
    					
    					// Set mode based on position
                        if (game.player.isOnBar()) {
                            game.player.action = 0;
                            game.player.mode = 3;
    					}
                        
                        // Check if player should fall to floor
    					if (!game.player.isOnPlatform() && !game.player.isOnLadder() && !game.player.isAtLadderTop() && !game.player.isOnBar() && (game.sprintFlag == 0) && (game.hitState == 0))
    					{
                            game.player.fall();
                        }
    					// If energy < 10, the rabbit also falls from the bar
    					else if (game.energy < 10 && game.player.isOnBar())
    					{
                            game.player.fall();
                        }
    					// Handle player input (only when not in animation)
    					else if (game.player.action != 3)
                        {
                            // Reset sprint direction
    						game.rightHeld = 0;
    						
                            // A fall of more than 14 steps ends the game
                            if ((game.player.fallSteps > 14) && (game.hitState == 0) && !game.player.isOnBar())
                            {
                                game.hitState = 1;
                                game.hitType = 1;
                            }
                            // A fall of more than 6 steps stuns
                            else if (game.player.fallSteps > 6) {
                                if (game.player.isOnBar()) {
                                    game.player.fallSteps = 0;
    							} else {
                                    game.player.action = 1;
    							}
                            }
                            // Still stunned
                            else if (game.player.action == 1) {
                                game.player.action = 1;
                            }
                            // Dig left
                            else if (game.pressedKeyOne == 1) {
                                game.player.animFrame = 0;
                                game.player.movingRight = 0;
                                game.player.action = 2;
                                game.pressedKeyOne = 0;
    						}
                            // Climb up
                            else if ((game.key2 == 1) || (game.pressedKeyTwo == 1)) {
                                game.player.climbUp();
                                game.pressedKeyTwo = 0;
                            }
                            // Dig right
                            else if (game.pressedKeyThree == 1) {
                                game.player.animFrame = 0;
                                game.player.movingRight = 1;
                                game.player.action = 2;
                                game.pressedKeyThree = 0;
                            }
                            // Step left
                            else if ((game.key4 == 1) || (game.pressedKeyFour == 1)) {
                                game.player.moveLeft();
                                game.pressedKeyFour = 0;
                            }
                            // Dig in the facing direction
                            else if (game.pressedKeyFive == 1) {
                                game.player.action = 2;
                                game.pressedKeyFive = 0;
    						}
                            // Step right
                            else if ((game.key6 == 1) || (game.pressedKeySix == 1)) {
                                game.player.moveRight();
                                game.pressedKeySix = 0;
    						}
                            // Key 7 is ignored
                            else if ((game.key7 == 1) || (game.pressedKeySeven == 1)) {
                                game.pressedKeySeven = 0;
    						}
                            // Climb down
                            else if ((game.key8 == 1) || (game.pressedKeyEight == 1))
                            {
    							game.player.climbDown();
                                game.pressedKeyEight = 0;
                            }
                            // Key 9 is ignored
                            else if ((game.key9 == 1) || (game.pressedKeyNine == 1)) {
                                game.pressedKeyNine = 0;
                            }
    						// Key 0 is ignored
    						else if ((game.key0 == 1) || (game.pressedKeyZero == 1)) {
    							game.pressedKeyZero = 0;
    						}
    						// Open tool menu (softkey B)
    						else if ((game.softKeyBPressed == 1) && (game.toolMenuOpen == 0)) {
                                game.toolMenuOpen = 1;
    							game.softKeyBPressed = 0; // Consume key press
                            }
    						// Leave the ladder at its top
    						else if (game.player.isAtLadderTop() && !game.player.isOnLadder() && (game.player.action != 2) && (game.rightHeld == 0)) {
    							game.player.action = 10;
    						}
    						// Start action 10 from a platform or a ladder top
    						else if (game.player.isOnPlatform() || game.player.isAtLadderTop())
    						{
    							if (!game.player.isOnBar() && (game.player.action == 0) && (game.player.mode != 3) && (game.player.mode != 2) && (game.player.action != 2) && (game.rightHeld == 0)) {
    								game.player.action = 10;
    							}
    						}

    						// Every input pass clears fallSteps, so the thresholds above can be
    						// reached only by increments made elsewhere between passes.
    						game.player.fallSteps = 0;
                        }

                        // Set ladder climbing state if on ladder but not on platform
    					if (game.player.isOnLadder() && !game.player.isOnPlatform() && !game.player.isAtLadderTop()) {
                            game.player.mode = 2;
                            if (game.player.frame > 1) {
                                game.player.frame = 0;
    						}
    					}
                        
    					// Start action 10 when leaving the ladder and no direction held
    					if (!game.player.isOnLadder() && game.player.isAtLadderTop() && (game.player.mode == 2) && (game.player.action != 2) && (game.rightHeld == 0)) {
    						game.player.action = 10;
                        }
                        
    					// Collect items
                        if (game.map[game.player.getRow()][game.player.getColumn()] == 1)
                        {
                            // A value of 1 under the player scores 10 + (level - 1) × 5. On level
                            // 3 that is 20.
                            RabbitCanvas.score += (10 + ((game.level - 1) * 5));
                            
                            game.map[game.player.getRow()][game.player.getColumn()] = 0;
                            game.carrotCount--;
    					}

    					// Reads the cell one row above, which needs getRow() to be at least 1.
    					// This cell scores 10 × (level - 1), which is 0 on level 1. Because of the
    					// else-if chain, this pickup blocks every pickup under the player on the
    					// same pass.
    					if (game.map[game.player.getRow() - 1][game.player.getColumn()] == 1) {
                            RabbitCanvas.score += (10 * (game.level - 1));
                            game.map[game.player.getRow() - 1][game.player.getColumn()] = 0;
                            game.carrotCount--;
    					}
    					// Collect pickup items (13-17)
    					else if (game.map[game.player.getRow()][game.player.getColumn()] >= 13 && game.map[game.player.getRow()][game.player.getColumn()] <= 17) {
                            // Values 13..17 map to tool indices 0..4. For example, 15 is tool 2.
                            int itemIndex = game.map[game.player.getRow()][game.player.getColumn()] - 13;
                            game.toolCounts[itemIndex]++;
                            game.map[game.player.getRow()][game.player.getColumn()] = 0;
    					}
    					// Item 18: +100 energy, capped at 100
    					else if (game.map[game.player.getRow()][game.player.getColumn()] == 18) {
    						game.energy += 100;
    						if (game.energy > 100) {
    							game.energy = 100;
    						}
    						game.map[game.player.getRow()][game.player.getColumn()] = 0;
    					}
    					// Item 19: +50 energy, capped at 100
    					else if (game.map[game.player.getRow()][game.player.getColumn()] == 19) {
    						game.energy += 50;
    						if (game.energy > 100) {
    							game.energy = 100;
    						}
    						game.map[game.player.getRow()][game.player.getColumn()] = 0;
    					}
    					// Item 21: +10 energy, capped at 100
    					else if (game.map[game.player.getRow()][game.player.getColumn()] == 21) {
    						game.energy += 10;
    						if (game.energy > 100) {
    							game.energy = 100;
    						}
    						game.map[game.player.getRow()][game.player.getColumn()] = 0;
    					}
    					// Item 20: start the shield effect
    					else if (game.map[game.player.getRow()][game.player.getColumn()] == 20) {
    						game.map[game.player.getRow()][game.player.getColumn()] = 0;
    						game.shieldFlag = 1;
    						game.cursorIndex = 0;
    					}
    					// Collect pickup items (13-18)
    					else if (game.map[game.player.getRow()][game.player.getColumn()] > 12 && game.map[game.player.getRow()][game.player.getColumn()] < 19) {
                            int itemIndex = game.map[game.player.getRow()][game.player.getColumn()] - 13;
                            game.toolCounts[itemIndex]++;
                            game.map[game.player.getRow()][game.player.getColumn()] = 0;
                        }
                        
    					// Check if level complete
    					if ((RabbitCanvas.levelCleared == 0) && (game.carrotCount == 0) && (game.player.getColumn() == game.goalColumn) && (game.player.getRow() == (game.goalRow + 1))) {
                            RabbitCanvas.levelCleared = 1;
    					}
    					
    					// Update all enemies
                        for (int i = 0; i < game.enemyCount; i++)
                        {
    						// Enemy neither on a floor nor on a ladder: it falls
    						if ((game.enemies[i].moveTicks == 0) && !game.enemies[i].isOnFloor() && !game.enemies[i].isOnLadder() && !game.enemies[i].isAtLadderTop())
                            {
                                // moveTicks is already 0 at this check, so the inner test depends
                                // only on sprintFlag. While a sprint runs, these enemies only
                                // animate.
                                if ((game.enemies[i].species == 2) && (game.enemies[i].frame == 0) && (game.enemies[i].mode == 1))
                                {
    								if ((game.enemies[i].moveTicks == 0) && (game.sprintFlag == 0)) {
    		                               game.enemies[i].chase();
                                    } else {
                                        game.enemies[i].animate();
    								}
                                } else {
    	                            game.enemies[i].fall();}
    						}
    						// Enemy on a floor or a ladder
    						else if (game.enemies[i].moveTicks == 0)
                            {
                                if (game.enemies[i].species == 0)
                                {
    								if ((game.enemies[i].moveTicks == 0) && (game.sprintFlag == 0)) {
    									// Type 0 decides a move only on even ticks, so it moves at
    									// half the speed of type 1.
    									if ((RabbitCanvas.frameCount % 2) == 0) {
    										game.enemies[i].decideMove();
    									}
    								} else {
                                        game.enemies[i].animate(); 
    								}
                                }
                                else if (game.enemies[i].species == 1)
                                {
    								if ((game.enemies[i].moveTicks == 0) && (game.sprintFlag == 0)) {
    		                               game.enemies[i].decideMove();
                                    } else {
                                        game.enemies[i].animate();  
    								}
                                } 
    							
                                if (game.enemies[i].species == 2)
                                {
                                    if ((game.enemies[i].moveTicks == 0) && (game.sprintFlag == 0)) {
    		                               game.enemies[i].chase();
                                    } else {
                                        game.enemies[i].animate();
    								}
                                }
                            }
                            
                            if (game.enemies[i].moveTicks == 0)
                            {
    							// Check if enemy is in a hole
    							if (game.enemies[i].isInHole()) {
    								// A trapped enemy starts a 20-tick cycle. It saves its column
    								// and row for the trap lookup at tick 19.
    								game.enemies[i].moveTicks = 20;
    								game.enemies[i].pauseCounter = game.enemies[i].getColumn();
    								game.enemies[i].turnCounter = game.enemies[i].getRow();
    							} else {
    	                            game.checkEnemyHit(i);}
                            } else
                            {
    	                        game.enemies[i].moveTicks--;
                                // At tick 18, types other than 2 move to a random spawn cell: the
                                // column × 18 and the row × 12 give pixels. A newCount of 0 would
                                // divide by zero. Type 2 moves up one row instead.
                                if (game.enemies[i].moveTicks == 18) {
                                    if (game.enemies[i].species != 2) {
                                        int count = Math.abs(random.nextInt()) % game.newCount;
                                        game.enemies[i].posX = 18 * game.newXs[count];
                                        game.enemies[i].posY = game.newYs[count] * 12;
    								} else {
                                        game.enemies[i].posY = game.enemies[i].posY - 12;
                                        game.enemies[i].timer = 3;
                                    }
                                }
                                
                                // Tick 19 comes first (on the first decrement from 20). It raises
                                // ticks to at least maxTicks - 2 on the first active
                                // trap at the saved cell that has one of types 1, 4, 5 or 6. Only
                                // the first 10 traps are searched.
                                if (game.enemies[i].moveTicks == 19)
                                {
                                    boolean found = false;
                                    int trap = -1;
                                    
                                    for (int e = 0; e < 10; e++)
                                    {
                                        if ((game.traps[e].column == game.enemies[i].pauseCounter) && (game.traps[e].row == game.enemies[i].turnCounter) && (game.traps[e].active == 1))
                                        {
                                            if ((game.traps[e].kind == 6) || (game.traps[e].kind == 1) || (game.traps[e].kind == 4) || (game.traps[e].kind == 5))
                                            {
                                                found = true;
                                                trap = e;
                                                break;
                                            }
                                        }
                                    }
                                    
                                    if (found) {
                                        if (game.traps[trap].ticks < (game.traps[trap].maxTicks - 2)) {
                                            game.traps[trap].ticks = game.traps[trap].maxTicks - 2;
    									}
                                    }
                                } else
                                if (game.enemies[i].moveTicks <= 3) {
                                    game.enemies[i].animate();
    							}
                            }
                        }
					}
				}
			}
				
			if (running)
			{
		       	game.repaint();
		       	game.serviceRepaints();
		       	// A full collection is requested every pass.
		       	System.gc();
			}
		}
	}
}
