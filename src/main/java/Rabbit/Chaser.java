/*
 * Moves a chasing actor across the board's tile map and keeps its pixel position in posX/posY,
 * with cells 18 px wide and 12 px tall. decideMove compares that position with board.player and
 * picks an action code: 0 none, 1 right, 2 up, 3 left, 4 down. It then dispatches to the move
 * methods, which check tiles before changing posX/posY, frame and mode. chase is a separate
 * routine that steps a whole tile at a time and animates between steps, and it shares timer with
 * decideMove.
 */
package Rabbit;

public class Chaser extends Thread {

  /**
   * Same array object as the canvas's map, so tile changes made through the board are seen here;
   * indexed map[row][col].
   */
  byte[][] map;
  RabbitCanvas board;

  int counterA = 0;
  int speed = 10;

  int frame = -1;
  int step = 3;
  int species = 0;
  int pathIndex = 0;
  int ticksIdle = 0;
  int eatCount = 0;
  int doorHits = 0;
  int pauseCounter = 0;
  int turnCounter = 0;

  public int score = 0;
  int direction = 0;
  int scale = 1;
  int timer = 0;
  int modeTicks= 0;
  int moveTicks = 0 ;
  int decisionTicks = 0 ;
  int animTicks  = 0 ;
  int posX = 0;
  int posY = 0;
  int mode = 1;
  int stateFlag = 1;

  public Chaser(RabbitCanvas game){
    super();
    frame = 0;
    map = game.map;
    board = game;
  }


  /**
   * Puts the actor back at posX/posY 0 with mode 0; step becomes 4 although the field starts at 3,
   * so later step-sized moves cover 4 px.
   */
  public void reset(){
    frame = 0;
    decisionTicks = 0;
    animTicks = 0;
    moveTicks = 0;
    step = 4;
    ticksIdle = 0;
    direction = 0;
    eatCount = 0;
    turnCounter = 0;
    posX = 0;
    posY = 0;
    mode = 0;
    species = 0;
    modeTicks = 0;
  }

  public void animate(){
    animTicks ++;
    mode = 9;
    if (animTicks%8<4){
      frame = 1;
    }else frame = 0;
  }

  public boolean isOnFloor(){
    // Rounds to the nearer column: posX 28 gives 28/18 = 1 with remainder 10 > 9, so column 2,
    // while posX 27 stays in column 1.
    int col = posX/18;
    if (posX%18>9) col++;
    int row = posY/12+2;
    // True only exactly on a row boundary, when the tile at row posY/12 + 2 is 30, 2, 3 or 5 to
    // 12; posY 24 checks row 4.
    if (posY%12==0 && (map[row][col]==30 || map[row][col]==2 || map[row][col]==3 || (map[row][col]>=5 && map[row][col]<=12))) return true;

    else return false;
  }

  public boolean isOnLadder(){
    int col = posX/18;
    if (posX%18>9) col++;
    int row = posY/12+1;
    if (posY%12>0) row++;
    if (map[row][col]==29) return true;
    else return false;
  }

  public boolean isOnBar(){
    int col = posX/18;
    if (posX%18>9) col++;
    int row = posY/12;
    if (posY%12>0) row++;
    if (map[row][col]==4) return true;
    else return false;
  }

  public boolean isSolidAt(int x,int y){
    int col = x/18;
    int row = y/12+1;
    if (posY%12>0) row++;
    if (row<0 || col<0 || row>board.mapRows || col>board.mapWidth) return false;
    else{
      if (map[row][col]==2 || map[row][col]==3 || (map[row][col]>=5 && map[row][col]<=12)) return true;
      else return false;
    }
  }

  /**
   * Like isSolidAt but also allows tiles 29 and -5.
   */
  public boolean isWalkableAt(int x,int y){
    int col = x/18;
    int row = y/12+1;
    if (posY%12>0) row++;
    if (row<0 || col<0 || row>board.mapRows || col>board.mapWidth) return false;
    else{
      if (map[row][col]==2 || map[row][col]==29 || map[row][col]==-5  || map[row][col]==3 || (map[row][col]>=5 && map[row][col]<=12)) return true;
      else return false;
    }
  }

  public boolean isAtLadderTop(){
    int col = posX/18;
    if (posX%18>9) col++;
    int row = posY/12+1;
    if (posY%12>0) row++;
    if (map[row+1][col]==29 && map[row][col]!=29) return true;
    else return false;
  }

  public boolean isInHole(){
    if(map[getRow()][getColumn()]<0) return true;
    else return false;
  }

  public int getColumn(){
    int col = posX/18;
    if (posX%18>9) col++;
    return col;
  }

  public int getRow(){
    int row = posY/12+1;
    if (posY%12>0) row++;
    return row++;
  }

  /**
   * Moves upward only on a ladder tile, not at the ladder top; first snaps posX to a column
   * edge, then climbs by step per call.
   */
  public void climbUp(){
    if(posY>0 && isOnLadder() && !isAtLadderTop()){
      // Off-column positions are snapped first: to the left edge if that column holds ladder tile
      // 29, else to the next column, so posX 20 becomes 18 or 36; the climb itself starts on the
      // next call.
      if (posX%18>0){
        int col = posX/18;
        int row = posY/12+1;
        if(map[row][col]==29) posX = col*18;
        else posX = (col+1)*18;
      }
      else {
        posY -=step;
        if (frame==0) frame = 1;
        else frame = 0;
        mode = 2;
      }
    }
  }

  public void climbDown(){
    // Allowed down to the last map row, from a ladder or its top, and stops once isOnFloor reports
    // ground.
    if(posY<(board.mapRows-1)*12 && (isOnLadder() || isAtLadderTop()) && !isOnFloor()){
      if (posX%18>0){
        int col = posX/18;
        int row = posY/12+1;
        if(map[row+1][col]==29) posX = col*18;
        else posX = (col+1)*18;
      }
      else {
        posY +=step;
        if (frame==0) frame = 1;
        else frame = 0;
        mode = 2;
      }
    }
  }

  public void fall(){
    // Snaps to the nearest column before dropping step pixels, so a fall never drifts sideways.
    posX = getColumn()*18;
    mode = 5;
    posY +=step;
    if (frame==0) frame = 1;
    else frame = 0;
  }

 public void moveRight(){
   if (posX<(board.mapWidth-1)*18){
      direction = 1;
      mode = 1;
    // With tile 30 below, movement is 1 px per call regardless of step.
    if(map[getRow()+1][getColumn()]==30){
      posX++;
      turnCounter = 0;
      if (frame<1){
        frame ++;
      }
      else frame = 0;
    }
    else if(isAtLadderTop() || isOnFloor()){
      posX +=step;
      if (frame==0) frame = 1;
      else frame = 0;
    }
    else if(isOnLadder() && !isSolidAt(posX+18,posY) && !isSolidAt(posX+18,posY-12)){
      posX +=step;
      if (frame==0) frame = 1;
      else frame = 0;
      mode = 2;
    }
    else if (isOnLadder() && isSolidAt(posX+18,posY) && posY%12>0) climbUp();
  }
 }

 public void moveLeft(){
   if (posX>0){
      direction = 0;
      mode = 1;
      if(map[getRow()+1][getColumn()]==30){
      posX--;
      turnCounter = 0;
      if (frame<1){
        frame ++;
      }
      else frame = 0;
    }
    else if(isAtLadderTop() || isOnFloor()){
      posX -=step;
      if (frame==0) frame = 1;
      else frame = 0;
    }
    else if(isOnLadder() && !isSolidAt(posX-18,posY) && !isSolidAt(posX-18,posY-12)){
      posX -=step;
      if (frame==0) frame = 1;
      else frame = 0;
      mode = 2;
    }
    else if (isOnLadder() && isSolidAt(posX-18,posY) && posY%12>0)  climbUp();
  }
 }

/**
 * Jumps a full tile without map checks; chase calls it only after isWalkableAt passes.
 */
public void nudgeRight(){
  direction = 1;
  mode = 1;
  posX +=18;
  if (frame==0) frame = 1;
  else frame = 0;
}

public void nudgeLeft(){
  direction = 0;
  mode = 1;
  posX -=18;
  if (frame==0) frame = 1;
  else frame = 0;
}

 public void chase(){
    int dx = board.player.x - this.posX;
    int dy = board.player.y - this.posY;
    // Within 48 px on the same row, on frame 1, it turns to face the player.
    if (dy==0 && dx<0 && Math.abs(dx)<48 && frame==1) direction = 0;
    if (dy==0 && dx>0 && Math.abs(dx)<48 && frame==1) direction = 1;

    // timer counts 1 to 29 and wraps to 0 at 30, and only calls that leave it at 0 or 1 move the
    // actor; starting from 0 it steps on calls 1, 30 and 31 and animates on the rest.
    timer++;
    if (timer == 30)  {
      timer = 0;
      frame = 1;
    }
    if (timer>1) animate();
    else{
      switch(direction){
        // The test looks one row below the next tile, at the ground it would stand on; a blocked
        // side reverses direction.
        case 0: if (isWalkableAt(posX-18,posY+12)) nudgeLeft();
              else direction = 1;
              // At the left edge it clamps posX to 0 and turns right.
              if (getColumn()<1){direction = 1; posX = 0;};
              break;
        case 1: if (isWalkableAt(posX+18,posY+12)) nudgeRight();
              else direction = 0;;
              // At the right edge it clamps to the last column, 18 × (mapWidth − 1), and turns
              // left.
              if (getColumn()>(board.mapWidth-2)){direction = 0; posX = 18*(board.mapWidth-1);};
              break;
      }
    }
  }

  public void decideMove(){
    int action = 0;
    int oldX = posX;
    int oldY = posY;

    int dx = board.player.x - this.posX;
    int dy = board.player.y - this.posY;

    // Player above: climb if on a ladder, else pick the nearest ladder in this row. Ties go to the
    // rightmost because of less-or-equal.
    if (dy<0){
      if(map[getRow()][getColumn()]==29) action = 2;
      else if (timer==0){
        //decide best ladder path
        int bestCol = 0;
        // Starting bestDist at mapWidth lets any ladder in the row win; with none, bestCol stays
        // 0. Example: at column 5 with ladders at 1 and 4, column 4 wins at distance 1, giving
        // action 3.
        int bestDist = board.mapWidth;
        int temp = 0;
        for (int i=0; i<board.mapWidth; i++){
          if(map[getRow()][i]==29){
            temp = Math.abs(i-getColumn());
            if (temp<=bestDist){
              bestDist = temp;
              bestCol = i;
            }
          }
        }
        // When the chosen ladder is in its own column, the remainder within the tile decides: past
        // 9 px it moves right, else left.
        if (bestCol>getColumn()) action = 1;
        else if (bestCol<getColumn()) action = 3;
        else if (posX%18>9) action = 1;
        else action = 3;
        // Marks a plan as made; every move case in the switch sets timer back to 0.
        timer = 1;
      }
    }
    else if(dy>0){
      if (map[getRow()+1][getColumn()]==29 || (map[getRow()][getColumn()]==29 && posY%12>0)) action = 4;
      else if (timer==0){
        //decide best ladder path
        int bestCol = 0;
        int bestDist = board.mapWidth;
        int temp = 0;
        for (int i=0; i<board.mapWidth; i++){
          // Targets in the row below are ladder tiles and any tile of value zero or below.
          if(map[getRow()+1][i]==29 || map[getRow()+1][i]<=0){
            temp = Math.abs(i-getColumn());
            if (temp<=bestDist){
              bestDist = temp;
              bestCol = i;
            }
          }
        }
        if (bestCol>getColumn()) action = 1;
        else if (bestCol<getColumn()) action = 3;
        else if (posX%18>9) action = 1;
        else action = 3;
        timer = 1;
      }
    }
    else{
      // Same row: hold still while the player hangs from the bar (tile 4).
      if (map[board.player.getRow()-1][board.player.getColumn()]==4) action = 0;
      else if (posY%12>0) action = 2;
      else if (dx<0) action = 3;
      else if (dx>0) action = 1;
      else action = 0;
    }

    // default shares case 0, so an unknown action does nothing.
    switch (action){
      default:
      case 0:
            //do nothing
      break;
      case 1:moveRight();
            timer = 0;
      break;
      case 2:climbUp();
            timer = 0;
      break;
      case 3:moveLeft();
            timer = 0;
      break;
      case 4:climbDown();
            timer = 0;
      break;
    }
  }

}
