package Rabbit;

public class GameTimer extends Thread {

  int tile = 0;
  int active = -1;
  int maxTicks = 0;
  int ticks = 0;
  int kind = 0;
  int column = 0;
  int row = 0;

  /**
   * Returns every counter to its field initialiser value; active -1 means the slot is free.
   */
  public void resetState(){
    tile = 0;
    active = -1;
    maxTicks = 0;
    ticks = 0;
    kind = 0;
    column = 0;
    row = 0;
  }
}
