/*
 * Holds a character's pixel position on the tile grid shared with the canvas and moves it by
 * walking, climbing ladders, hanging from bars, falling, digging and using tools. Columns are 18
 * pixels wide and rows 12 tall. getColumn rounds x to the nearest column, and the player's row
 * index sits one below y/12, so most checks rebuild those indices before reading map. Move methods
 * query the isX/canX predicates, then change x, y and the animation fields frame, mode and action.
 * Several tick methods end a timed action by setting action to 10, which dig and useTool accept as
 * ready.
 */
package Rabbit;

public class Player extends Thread{
/**
 * Same array object as game.map, so tiles written by dig and useTool are what the canvas reads.
 */
byte map[][];
RabbitCanvas game;
int byteCount=0;
int maxSteps=10;
int frame=-1;
int phase=0;
int spawnCount=0;
int tryCount=0;
int intCount=0;
/**
 * Pixels per move: three steps cross a column, two cross a row.
 */
int stepSize=6;
int gotoCount=0;
int voidCount=0;
public int score=0;
int movingRight=0;
int gravity=1;
int action=0;
int animFrame=0;
int  tick=0;
int fallSteps=0;
int x=0;
int y=0;
int doCount=0;
int hitCount=0;
int mode=1;
int elseCount=1;
int leaving=0;
int stepCounter=0;
public Player(RabbitCanvas game)
{
	frame=0;

	this.map=game.map;
	this.game=game;
}

/**
 * True only when y sits exactly on a row boundary and the tile below the player's cell is floor:
 * 2, 3, 30 or 5 through 12. Example: y=24 gives row 24/12+2=4, one below getRow()'s 3.
 */
public boolean isOnPlatform(){
	int tmpx=this.x/18;
	int tmpy=0;
	
	// round to the nearest column
	if(x%18>9) tmpx+=1; 				
	// row below the player's feet
	tmpy=y/12;
	tmpy+=2;
	
	if((y%12)!=0) 		
	{
		// between rows, so not standing on anything
		return false;
	}
	else{
		// if there is a platform here, then we return true
		if(map[tmpy][tmpx]==2) return true;
		if(map[tmpy][tmpx]==3)  return true;
		if(map[tmpy][tmpx]==30) return true;

		if(map[tmpy][tmpx]>=5&&map[tmpy][tmpx]<=12) return true;
		return false;
	}
}

/**
 * Reads the neighbouring column (dir 0 left, any other value right) at the player's own row and
 * reports whether that tile is floor. It returns false between rows or when the column would leave
 * the map.
 */
public boolean canStep(int dir){
	int tmpx=0;
	int tmpy=0;
		// check for moving to the left
		if(dir==0)
		{
			tmpx=this.x/18;
			tmpx-=1;
			if(x%18>0) tmpx+=1;
			if(tmpx<0) return false; 
			
			
		}
		else{
			// check for moving to the right
			tmpx=this.x/18;
			tmpx+=1;
			if(tmpx>game.mapWidth-2) return false;
			
		}
// The same half-column rounding as getColumn is applied after the side offset.
if(x%18>9) tmpx+=1;
tmpy=this.y/12;
tmpy+=1;
// check to see if there's a platform there

if((y%12)!=0)
{
return false;
}
else{
if(map[tmpy][tmpx]==2) return true;
if(map[tmpy][tmpx]==3) return true;
if(map[tmpy][tmpx]==30) return true;
if(map[tmpy][tmpx]>=5&&map[tmpy][tmpx]<=12) return true;
return false;
}
}

/**
 * Ladder tile is 29, tested at getRow(), so a player between rows is tested against the lower row.
 */
public boolean isOnLadder(){
	int tmpx=this.x/18;
	int tmpy=0;


	// round to the nearest column
	if(x%18>9) tmpx+=1; 				
	tmpy=y/12;
	tmpy+=1;
	if(((y%12))>0) tmpy+=1; 		
	
	if(tmpy>game.mapRows-1) return false;
	
	if(map[tmpy][tmpx]==29) return true;
	return false;
}

/**
 * Bar tile 4 must be in the row above getRow(), and y must be on a row boundary.
 */
public boolean isOnBar(){
	int tmpx=this.x/18;
	int tmpy=0;

	// round to the nearest column
	if(x%18>9) tmpx+=1; 				
	tmpy=y/12;
	tmpy+=1;
	if(((y%12))>0) tmpy+=1; 		

	if(map[tmpy-1][tmpx]==4&&(y%12)==0) return true;
	return false;
}

/**
 * Takes pixel coordinates, but the extra row for a mid-row position follows this player's own y,
 * not the y argument. Cells off the map count as open, and solid means 2, 3 or 5 to 12, so tile 30
 * is not solid here as it is in isOnPlatform.
 */
public boolean isSolidAt(int x,int y){
	int tmpx,tmpy;
	tmpx=x/18;
	tmpy=y/12;
	tmpy+=1;
	if(this.y%12>0){
		tmpy++;
	}
	
	if(tmpy<0) return false;
	if(tmpx<0) return false;
	if(tmpy>game.mapRows) return false;
	if(tmpx>game.mapWidth) return false;
	if(map[tmpy][tmpx]==2) return true;
	if(map[tmpy][tmpx]==3) return true;
	if(map[tmpy][tmpx]>=5&&map[tmpy][tmpx]<=12) return true;
	return false;
}

/**
 * Arguments are cell indices. A cell can be dug if it holds 2, or 3 while game.shieldFlag is 1,
 * and the cell above holds 0 or a negative value such as a dug hole.
 */
public boolean canDig(int x, int y){
	if(y<0) return false;
	if(x<0) return false;
	if(y>game.mapRows-1) return false;
	if(x>game.mapWidth-1) return false;

	if((map[y][x]==2)&&(map[y-1][x]<=0)) return true;
	if((map[y][x]==3)&&(game.shieldFlag==1)&&(map[y-1][x]<=0)) return true;
	return false;
}

/**
 * Like canDig but accepts 3 whatever shieldFlag is; useTool uses it to pick the tile to transform.
 */
public boolean isFreeBlock(int x, int y){
	if(y<0) return false;
	if(x<0) return false;
	if(y>game.mapRows-1) return false;
	if(x>game.mapWidth-1) return false;
	if(((map[y][x]==2)||(map[y][x]==3))&&(map[y-1][x]<=0)) return true;
	return false;
}

/**
 * Blocking values are 2, 3 and 5 to 12. Bar 4, values of 1 or less and anything above 12, such as
 * ladder 29 or 30, pass; cells outside the map block.
 */
public boolean isEmpty(int x,int y){
	if(y<0) return false;
	if(x<0) return false;
	if(y>game.mapRows-1) return false;
	if(x>game.mapWidth-1) return false;
	if((map[y][x]>1)&&(map[y][x]!=4)&&map[y][x]<=12) return false;
	return true;
}

/**
 * True when y is on a row boundary, the cell below getRow() is ladder 29 and the player's own cell
 * is not.
 */
public boolean isAtLadderTop()
{
	int tmpx=this.x/18;
	int tmpy=0;

	// round to the nearest column
	if(x%18>9) tmpx+=1; 	

	tmpy=y/12;
	tmpy+=1;
	if(((y%12))>0) tmpy+=1; 		

	if(tmpy+1>game.mapRows-1) return false;

	if((map[tmpy+1][tmpx]==29)&&(map[tmpy][tmpx]!=29)&&(y%12)==0) return true;
	return false;
}

/**
 * Clamps y to 0 when one step would go above the map; otherwise the two cells above getRow() must
 * both be empty.
 */
public boolean canMoveUp()
{
	if(this.y-stepSize<0){
		y=0;
		return false;
	}		
	int tmpx,tmpy;
	tmpx=x/18;
	// round to the nearest column
	if(x%18>9) tmpx+=1; 		

	tmpy=this.y/12;
	tmpy+=1;
	if(((y%12))>0) tmpy+=1;

	if(isEmpty(tmpx,tmpy-1)&&isEmpty(tmpx,tmpy-2)) return true;

	return false;
}

/**
 * Uses y/12+1 without the mid-row correction and checks the cell below that row.
 */
public boolean canMoveDown(){
int tmpx,tmpy;
tmpx=x/18;
// round to the nearest column
if(x%18>9) tmpx+=1; 		
tmpy=y/12;
tmpy+=1;
if(isEmpty(tmpx,tmpy+1)) return true;

return false;
}

public boolean canMoveLeft()
{
	if(this.x-stepSize<0){
		x=0;
		return false;
	}
	int tmpx=0,tmpy=0;
	// round to the nearest column
	tmpx=x/18;
	if(x%18>9){
		tmpx+=1; 	
	}

	tmpy=y/12;
	tmpy+=1;
	if(((y%12))>0) tmpy+=1; 
	if(isEmpty(tmpx-1,tmpy)&&isEmpty(tmpx-1,tmpy-1)) return true;
	return false;
}

/**
 * Clamps x to the last column's left edge, (mapWidth-1)*18. Unlike canMoveLeft it takes x/18
 * without rounding, then checks the next column at getRow() and the row above.
 */
public boolean canMoveRight(){
if(x+stepSize>(game.mapWidth-1)*18){
	this.x=(game.mapWidth-1)*18;
	return false;
}
int tmpx,tmpy;
tmpx=x/18;
tmpy=y/12;
tmpy+=1;
if((y%12)>0) tmpy+=1; 
if(isEmpty(tmpx+1,tmpy)&&isEmpty(tmpx+1,tmpy-1)) return true;
return false;
}

/**
 * Example: x=28 gives 28/18=1 with remainder 10, which is over 9, so column 2.
 */
public int getColumn()
{
	int tmpx=x/18;
	if(x%18>9) tmpx+=1; 		
	return tmpx;
}

/**
 * Example: y=30 gives 30/12+1=3, plus one for the 6-pixel remainder, so row 4; y=24 gives 3. The
 * post-increment does not change the returned value.
 */
public int getRow(){
	int tmpy=0;
	tmpy=y/12;
	tmpy+=1;
	if(((y%12))>0) tmpy+=1;
	return tmpy++;			
}

/**
 * With sprint off, or sprint on but blocked, climbing needs a ladder at getRow() and not the
 * ladder top. With sprint on and two clear cells above, the player rises with no ladder needed.
 */
public void climbUp()
{
	if(this.y>0&&(game.sprintFlag==0||!canMoveUp()))
	{
		if(isOnLadder()&&!isAtLadderTop())
		{
				// When x is off a column edge, it snaps to whichever of the two overlapped columns
				// has the ladder in row y/12+1, facing that way, before stepping up.
				if(x%18>0)
				//if the player is not directly on the ladder, move him onto it
				{
				
					int col=x/18, row=y/12;
					row+=1;
					if(map[row][col]==29) {		x=col*18;movingRight=0;} // snap onto the ladder in this column
					else{					x=(col+1)*18;movingRight=1;}	// snap onto the ladder in the next column
					// frame alternates between 0 and 1 on each climbing step.
					if(frame==0) frame=1;
					else frame=0;
					mode=1; 									
					game.rightHeld=1;
					y-=stepSize; 								
					action=0;
				}
				else{
					y-=stepSize;  	
					action=0;
					if(frame==0) frame=1;
					else frame=0;// move player up			
				}
		}
	}
	else if(this.y>0&&game.sprintFlag==1&&canMoveUp()){
		y-=stepSize;
	}
}

public void climbDown()
{
	// Acts only above the bottom row. Sprint with a clear cell below moves straight down.
	// Otherwise the player descends a ladder, or from its top, unless standing on floor; hanging
	// on a bar with neither drops through fall().
	if(this.y<(game.mapRows-1)*12)
	{
		if(game.sprintFlag==1&&this.canMoveDown()){
			y+=stepSize;
		}
		else if((isOnLadder()||isAtLadderTop())&&!isOnPlatform())
	{
			if(x%18>0)
			{
				int col=x/18, row=y/12;
				row+=1;
				// The ladder is looked for one row lower than in climbUp, in row y/12+2.
				if(map[row+1][col]==29) {		x=col*18;movingRight=0;} // snap onto the ladder in this column
				else{					x=(col+1)*18;movingRight=1;} // snap onto the ladder in the next column
				if(frame==0) frame=1;
				else frame=0;
				mode=1;
				game.rightHeld=1;
				y+=stepSize;
				action=0;
			}
	else
	{
	y+=stepSize;
	action=0;
	if(frame==0) frame=1;
	else frame=0;
	}

	}
	else
	if(isOnBar()) fall();
	}
}

/**
 * Snaps x to the nearest column on each step, counts fallSteps and uses mode 5. On reaching the
 * last map row it sets the canvas hit flags and advances the first of the first ten traps that is
 * active, of kind 1, 4, 5 or 6 and in this cell.
 */
public void fall()
{
	x=getColumn()*18; 
	fallSteps++;
	mode=5;
	y+=stepSize;
	action=0;
	if(frame==0) frame=1;
	else frame=0;
	if(getRow()==game.mapRows-1)
	{
		game.hitState=1;
		game.hitType =1;
		System.out.println("r2");
		// look for an active trap of type 1, 4, 5 or 6 in the player's cell
		int trapIndex=-1;
		for(int i=0;i<10;i++){
			if(game.traps[i].column==getColumn()&&game.traps[i].row==getRow()&&game.traps[i].active==1&&(game.traps[i].kind ==6||game.traps[i].kind ==1||game.traps[i].kind ==4||game.traps[i].kind ==5)){
			trapIndex=i;
			break;
			}
		}
		if(trapIndex!=-1){
		// Example: with maxTicks 20 and ticks 5, ticks becomes 18; a trap already at 19 is left
		// alone.
		if(game.traps[trapIndex].ticks<game.traps[trapIndex].maxTicks-2)
		{
		game.traps[trapIndex].ticks=game.traps[trapIndex].maxTicks-2;
		}
		} 
	}
}

public void moveRight(){
if(this.x<(game.mapWidth-1)*18)
	{
	 movingRight=1;    
	 mode=1; // reset mode to default 	
	if(game.sprintFlag==1&&canMoveRight()){
		x+=stepSize; 
}
else if(map[getRow()+1][getColumn()]!=30&&game.energy>=40||isOnBar()){
	// Reached when (the tile below is not 30 and energy is at least 40) or the player is on a bar,
	// by operator precedence. The else branch runs only when hanging on a bar, aligned to a
	// column, with tile 8, 9, 2 or 3 up and to the right.
	if(!isOnBar()||!((map[getRow()-1][getColumn()+1]==8||map[getRow()-1][getColumn()+1]==9||map[getRow()-1][getColumn()+1]==2||map[getRow()-1][getColumn()+1]==3)&&(x%18)==0))
	           {
					// Taken when off both ladder top and floor, or when canStep(1) finds floor in
					// the next column. On floor without such a step, the else walks with a
					// four-frame cycle.
					if((!isAtLadderTop() && !isOnPlatform())||(canStep(1)))
					{
					if(isOnBar()){	    
						x+=stepSize; 
						action=0;
						if(frame<1) frame+=1;
						else frame=0;
						mode=3;
					}
					else if(isOnLadder()&&!isSolidAt(this.x+18,y)&&!isSolidAt(this.x+18,y-12)){
						x+=stepSize; 
						action=0;
						if(frame==0) frame=1;
						else frame=0;
						mode=1; 
					}
					else if(isOnLadder()&&isSolidAt(this.x+18,y)&&(y%12)>0){
						this.climbUp();
					}
					}
					else{
					x+=stepSize; 
					action=0;
					if(frame<3) frame+=1;
					else frame=0;
					mode=1; 
					}
}
			else{
					// Moves 24 pixels (two rows) up and one column right, snapped to its left
					// edge, starts action 3 and restarts tick, frame and animFrame.
					action=3;
					y-=24;
					x+=18;
					x=(x/18)*18;
					tick=0;
					movingRight=1;
					frame=0;
					animFrame=0;
			}
		}
		else{
		// Slow movement in mode 10: 3 pixels on odd frameCount values only, a quarter of the
		// normal average speed.
		if(RabbitCanvas.frameCount%2==0){
					mode=10;
					action=0;
					}
					else{
					mode=10;
					x+=stepSize/2;  
					action=0;
					if(frame<3) frame+=1;
					else frame=0;
					}
		}
	}
}

public void moveLeft()
{
if(this.x>0) 
	{
	movingRight=0;    
	mode=1; // reset mode to default 	
	if(game.sprintFlag==1&&canMoveLeft()){
	x-=stepSize;
	}
	else if(map[getRow()+1][getColumn()]!=30&&game.energy>=40||isOnBar()){
		// Mirror of moveRight; the tiles checked up and to the left are 5, 12, 2 and 3.
		if(!isOnBar()||!((map[getRow()-1][getColumn()-1]==5||map[getRow()-1][getColumn()-1]==12||map[getRow()-1][getColumn()-1]==2||map[getRow()-1][getColumn()-1]==3)&&(x%18)==0))
		{
		if((!isAtLadderTop() && !isOnPlatform())||(canStep(0)))
		{
if(isOnBar()){	    
	x-=stepSize;
	action=0;
	if(frame<1) frame+=1;
	else frame=0;
	mode=3;
}

else if(isOnLadder()&&!isSolidAt(this.x-18,y)&&!isSolidAt(this.x-18,y-12)){
	x-=stepSize; 
	action=0;
	if(frame==0) frame=1;
	else frame=0;
	mode=1; 

}
else if(isOnLadder()&&isSolidAt(this.x-18,y)&&(y%12)>0){
	this.climbUp();
}
else{
	System.out.print("moveleftover");
}
		}
		else{
		x-=stepSize; 
		action=0;
		if(frame<3) frame+=1;
		else frame=0;
		}
		}
else{
action=3;  
y-=24;
x-=18;
x=(x/18)*18;
tick=0;
movingRight=0;
frame=0;
animFrame=0;
	}
	}
	else{
if(RabbitCanvas.frameCount%2==0){
mode=10;
action=0;
}
else{
mode=10;
x-=stepSize/2;  
action=0;
if(frame<3) frame+=1;
else frame=0;
		}
	}
   }
}

/**
 * Works in mode 1 or 5, or in action 10 or 2, on the cell below the player's row in the column
 * faced, writing -20. Example: column 4, row 5, facing right targets map[6][5].
 */
public void dig()
{
if(mode==1||action==10||mode==5||action==2)
	{
		if(movingRight==1)
		{
			if(getColumn()<game.mapWidth-1) { if(canDig(getColumn()+1,getRow()+1)) map[getRow()+1][getColumn()+1]=-20;}
		}
		else if(movingRight==0)
		{
			if(getColumn()>0) {if(canDig(getColumn()-1,getRow()+1)) map[getRow()+1][getColumn()-1]=-20;}

		}
	}
}

public void useTool(int type)
{
if(type==0||type==3||type==4)
	{
		if(mode==1||action==10)
		{
		if(movingRight==1)
			{
			// The value -1-type-20 gives -21 for type 0, -24 for type 3 and -25 for type 4;
			// toolCounts drops only when a block is changed.
			if(getColumn()<game.mapWidth-1) { if(isFreeBlock(getColumn()+1,getRow()+1)) {game.toolCounts[type]--;;map[getRow()+1][getColumn()+1]=(byte)(-1-type-20);}}
			}
		else if(movingRight==0)
			{
			if(getColumn()>0) {if(isFreeBlock(getColumn()-1,getRow()+1)) {game.toolCounts[type]--;map[getRow()+1][getColumn()-1]=(byte)(-1-type-20);}	}
			}
		}
	}
else if(type==1){
	// A sprint count is used only when sprint is not already on.
	if(game.sprintFlag==0){
		game.sprintFlag=1;
		game.rowShift=0;
		game.toolCounts[type]--;	
	}
}
else if(type==2){
	if(mode==1||action==10)
		{
		if(movingRight==1)
			{
			// One count of type 2 turns the faced block, and the next one if free, into 30. Tile
			// 30 counts as floor in isOnPlatform, and moveLeft/moveRight take the slow branch when
			// it lies below the player.
			if(getColumn()<game.mapWidth-1) { if(isFreeBlock(getColumn()+1,getRow()+1)) {game.toolCounts[type]--;;map[getRow()+1][getColumn()+1]=30;
				// also cover the following tile if it is free
					if(isFreeBlock(getColumn()+2,getRow()+1)) map[getRow()+1][getColumn()+2]=30;

				}}

			}
		else if(movingRight==0)
			{
			if(getColumn()>0) {if(isFreeBlock(getColumn()-1,getRow()+1)) {game.toolCounts[type]--;map[getRow()+1][getColumn()-1]=30;
					if(isFreeBlock(getColumn()-2,getRow()+1)) map[getRow()+1][getColumn()-2]=30;
			
				}}
			}
		} 	
	}	
}

/**
 * Caps game.energy at 100 and blinks animFrame: 1 while tick%8 is 0 to 3, 0 while it is 4 to 7.
 */
public void tickRecover()
{
tick++;
if(game.energy>100) game.energy=100;
int t=tick%8;
if(t<4)
animFrame=1;
else
animFrame=0;
}

public void tickBlink()
{
tick++;
int t=tick%8;
if(t<4)
animFrame=1;
else animFrame=0;
}

/**
 * animFrame rises by one on each tick where tick%5 is 4, stopping at 7.
 */
public void tickCharge()
{
tick++;
if(animFrame<7&&tick%5==4)
animFrame++;
}

public void tickGrow()
{
tick++;
if(animFrame<10&&tick%5==4)
animFrame++;
}

public void tickFast()
{
tick++;
if(animFrame<255&&tick%4==3)
animFrame++;
}

/**
 * The first call moves animFrame from 0 to 1; the next performs dig() and sets action 10.
 */
public void tickDig()
{
tick++;
if(animFrame<1) {animFrame++;} 
	else
	{
		dig();
		action=10;
		animFrame=0;
	}
}



/**
 * animFrame rises on ticks where tick%3 is 2, up to 3; the call after that sets action 10.
 */
public void tickTimer()
{
tick++;
if(animFrame<3)
	{
		if(tick%3==2)
		{animFrame++;}
	}
else
{
action=10;
animFrame=0;
}
}



/**
 * Once animFrame has reached 2 on even ticks, the finish waits for an odd tick.
 */
public void tickStunned(){
tick++;
if(animFrame<2)
	{
		if(tick%2==0)
		{animFrame++;}
	}
else
	{
	if(tick%2==1)
	{
	action=10;
	animFrame=0;
	}
	}
}

public void tickSpin(){
tick++;
if(animFrame<2)
	{
		if(tick%4==3)
		{animFrame++;}
	}
else
{
action=10;
animFrame=0;
}
}

/**
 * Besides setting action 10, it clears hitCount, mode and tick so the next action starts from
 * zero.
 */
public void tickPullUp(){
tick++;
if(animFrame<1)
	{
		if(tick%3==2)
		{animFrame++;}
	}
else
{
action=10;
hitCount=0;
mode=0;
animFrame=0;
tick=0;
}
}
}
