package unnamed;

import javax.microedition.lcdui.Graphics;

// a region of points and directional zones that a model has to pass through in a given order and at given angles
public final class GestureRecognizer extends PlaneState {
    // path kinds
	public final static byte	SWAY_KIND = 0;
	public final static byte	OBSERVE_KIND = 1;
	public final static byte	CIRCLE_KIND = 2;
	public final static byte	PATROL_KIND = 3;
	public final static byte	CROSSROAD_KIND = 4;
    public final static byte	USELESS_KIND = 5;
	
	// path detection radii
	public static int zoneRadius = 10;
	public static int reachRadius = 14;
	
	// scale of points
	private int scale;

	// width of path
	private int width = 0;
	
	// kind, gesture code and stage of the region
	public byte kind;
	public byte code;
	public byte stage;

	// points to be visited
	public int[][] points = null;
	private boolean[] hit = null;
	public byte direction;
	
	public boolean active = false;
	
	// directional zones and the order they have to be entered in
	private int[][][] zones = null;
	public byte[] sequence;
	
	// zones already used and progress through the sequence
	private boolean[] zoneUsed = null;
	private int progress = 0;
	
	// points touched or angles entered
	private int[] angles;
	private int angleCount = 0;
	private int[] zoneIds;
	private int zoneCount = 0;

	// all directions
	public int[][] targets;
	
	// rotation angle
	public int rotation = 0;
	
	// hold frames and counters
	private int holdFrames = 4;
	private int holdCounter = 0;
	
	// create a region of the given kind centred on the coordinate
	public GestureRecognizer(final byte kind, final int[] coord) {
		this.scale = 1;		
        
        this.position = coord;
        this.stage = 1;
		this.kind = kind;
	}
	
	
	// build points, directional zones, and targets, then rotate them around the position
	public final void buildLayout(final int radius, final int angle) {
        
		this.holdCounter = 0;
		this.rotation = angle;
	
        // sway, observe and circle - 2 points
		if (kind == SWAY_KIND || kind == CIRCLE_KIND || kind == OBSERVE_KIND) {
			// if the gesture is observing, begin holding
			if (kind == OBSERVE_KIND) {
				// Observe starts with a full hold counter, so recordZone treats off-angle entries
				// as wrong until tickHold runs it below zero.
				this.holdCounter = this.holdFrames;
			}
			
			int ptExt = 8 * scale;
            
			this.width = radius;
           
			// generate the region points & targets
			this.points = new int[2][3];
			// Each side zone gets 20 slots, but interpolatePoints returns a 10-point array that
			// replaces it, so only 10 are used.
			this.zones = new int[2][20][3];
			this.zoneUsed = new boolean[]{false, false};
			this.hit = new boolean[]{false, false};
			this.zoneIds = new int[]{-1, -1};
			this.angles = new int[]{-1, -1};
			this.targets = new int[][]{{this.position[0], this.position[1], this.position[2]}
									  ,{this.position[0], this.position[1], this.position[2]}};				
            
			// The two points sit radius/2 either side of the centre on x. With radius 40 and
			// position x 100, they land at 80 and 120.
			this.points[0] = new int[]{this.position[0] - radius/2, this.position[1], this.position[2]};
			this.points[1] = new int[]{this.position[0] + radius/2, this.position[1], this.position[2]};
            
            // generate the zones
			this.zones[0] = this.interpolatePoints(new int[]{this.points[0][0] - 20, this.points[0][1], this.points[0][2] - ptExt}
							  					  ,new int[]{this.points[1][0] + 20, this.points[1][1], this.points[1][2] - ptExt}
							  					  ,10);
			this.zones[1] = this.interpolatePoints(new int[]{this.points[0][0] - 20, this.points[0][1], this.points[0][2] + ptExt}
							  					  ,new int[]{this.points[1][0] + 20, this.points[1][1], this.points[1][2] + ptExt}
							  					  ,10);
				
        // patrol - 3 points
		} else if (this.kind == PATROL_KIND) {
			int ptExt = 8 * scale;
			int dist = 100 * scale;
        
			this.points = new int[3][3];
			// This allocates 40 slots per zone, but each is replaced by the 10-point result of
			// interpolatePoints.
			this.zones = new int[4][(5 * 4) * 2][3];
			this.zoneUsed = new boolean[]{false, false, false, false};
			this.hit = new boolean[]{false, false, false};
			this.zoneIds = new int[]{-1, -1, -1};
			this.angles = new int[]{-1, -1, -1};
			
			// the three central points
			this.points[0] = new int[]{this.position[0], this.position[1], (this.position[2] - (radius/2))};
			this.points[1] = new int[]{this.position[0], this.position[1], this.position[2]};
			this.points[2] = new int[]{this.position[0], this.position[1], (this.position[2] + (radius/2))};
        
			// Zones 0 and 1 run along z from point 0 to point 1, offset left and right on x. Zones
			// 2 and 3 run from point 1 to point 2.
			this.zones[0] = this.interpolatePoints(new int[]{this.points[0][0] - ptExt, this.points[0][1], this.points[0][2]}, new int[]{this.points[0][0] - ptExt, this.points[0][1], this.points[1][2]}, 10);
			this.zones[1] = this.interpolatePoints(new int[]{this.points[0][0] + ptExt, this.points[0][1], this.points[0][2]}, new int[]{this.points[0][0] + ptExt, this.points[0][1], this.points[1][2]}, 10);
			this.zones[2] = this.interpolatePoints(new int[]{this.points[1][0] - ptExt, this.points[1][1], this.points[1][2]}, new int[]{this.points[1][0] - ptExt, this.points[1][1], this.points[2][2]}, 10);
			this.zones[3] = this.interpolatePoints(new int[]{this.points[1][0] + ptExt, this.points[1][1], this.points[1][2]}, new int[]{this.points[1][0] + ptExt, this.points[1][1], this.points[2][2]}, 10);
			
			this.targets = new int[][]{
									   {this.points[0][0] - dist/2, this.points[0][1], this.points[0][2]}
									  ,{this.points[0][0] + dist/2, this.points[0][1], this.points[0][2]}
									  ,{this.points[1][0] - dist/2, this.points[1][1], this.points[1][2]}
									  ,{this.points[1][0] + dist/2, this.points[1][1], this.points[1][2]}
                                      ,{this.points[2][0] - dist/2, this.points[2][1], this.points[2][2]}
									  ,{this.points[2][0] + dist/2, this.points[2][1], this.points[2][2]}
                                      };
			// The integer order matters here: radius * 4 is taken before dividing by 7, so radius
			// 70 gives 40.
			this.width = radius * 4/7;
	
		   
		// crossroad - 4 points
		} else if (this.kind == CROSSROAD_KIND) {
			int ptExt = 10 * scale;
			int zoneExt = 5 * scale;
        
			// Crossroad detection reaches a quarter past the radius, so radius 40 gives width 50.
			this.width = radius + radius/4;
		
			this.points = new int[4][3];
			this.zones = new int[4][40][3];
			this.zoneUsed = new boolean[]{false, false, false, false};
			this.hit = new boolean[]{false, false, false, false};
			// Crossroad records only two zone entries even though it has four zones, so evaluate
			// compares just the first two of the sequence.
			this.zoneIds = new int[]{-1, -1};
			this.angles = new int[]{-1, -1};
			
			// the four central points
			this.points[0] = new int[]{this.position[0] - (radius/2), this.position[1], this.position[2] - (radius/2)};
			this.points[1] = new int[]{this.position[0] + (radius/2), this.position[1], this.position[2] - (radius/2)};
			this.points[2] = new int[]{this.position[0] + (radius/2), this.position[1], this.position[2] + (radius/2)};
			this.points[3] = new int[]{this.position[0] - (radius/2), this.position[1], this.position[2] + (radius/2)};
            
			// The four zones form the sides of the square in order: top, right, bottom, left. Each
			// is offset outward by zoneExt and extended by ptExt past the corners.
			this.zones[0] = interpolatePoints(new int[]{this.points[0][0] - ptExt, this.points[0][1], this.points[0][2] - zoneExt}, new int[]{this.points[1][0] + ptExt, this.points[1][1], this.points[1][2] - zoneExt},10);
			this.zones[1] = interpolatePoints(new int[]{this.points[1][0] + zoneExt, this.points[1][1], this.points[1][2] - ptExt}, new int[]{this.points[2][0] + zoneExt, this.points[2][1], this.points[2][2] + ptExt},10);
			this.zones[2] = interpolatePoints(new int[]{this.points[2][0] + ptExt, this.points[2][1], this.points[2][2] + zoneExt}, new int[]{this.points[3][0] - ptExt, this.points[3][1], this.points[3][2] + zoneExt},10);
			this.zones[3] = interpolatePoints(new int[]{this.points[3][0] - zoneExt, this.points[3][1], this.points[3][2] + ptExt}, new int[]{this.points[0][0] - zoneExt, this.points[0][1], this.points[0][2] - ptExt},10);


			this.targets = new int[][]{
										{this.position[0], this.points[0][1], this.points[0][2]},
										{this.points[1][0], this.points[1][1], this.position[2]},
										{this.position[0], this.points[2][1], this.points[2][2]},
										{this.points[3][0], this.points[3][1], this.position[2]}
									  };
		} else if(this.kind == USELESS_KIND) {
			// useless gestures have no points or zones, only a single target
            this.width = radius;
        
			// An empty points array skips rotation below and makes draw and findZone loop zero
			// times.
			this.points = new int[0][3];
			this.zones = null;
			this.zoneUsed = null;
			this.hit = null;
			this.zoneIds = null;
			this.angles = null;
			this.targets = new int[][]{{this.position[0], this.position[1], this.position[2]}};
		}
        
		
        // only rotate if the active region contains something
		if (this.points != null && this.points.length != 0) {
        
			// apply the angle to the points
			for (int i = 0; i < this.points.length; i++) {
				// Points, zones and targets are all rotated about the same position, so they keep
				// their relative layout at any angle.
				this.points[i] = Trig.rotate(this.position, this.points[i], angle);
			}
        
			// then rotate the zones
			for (int i = 0; i < this.zones.length; i++) {
				for (int h = 0; h < this.zones[i].length; h++) {
					this.zones[i][h] = Trig.rotate(this.position, this.zones[i][h], angle);
				}
			}
        
			// finally the targets
			for (int i = 0; i < this.targets.length; i++) {
				this.targets[i] = Trig.rotate(this.position, this.targets[i], angle);
			}
		}
	}
	

   	// assign directions appropriately
	public final void setGesture(final byte gType) {
		// Codes 0 to 1 use zones 0 and 1 in order, 2 to 5 pair zone 0 with 2 or zone 1 with 3, and
		// 6 to 9 use three-zone orders. Any other code expects zone 0 alone.
		this.code = gType;
        this.sequence = null;

        if (gType == 0) {
            this.sequence = new byte[]{0, 1};
        } else if (gType == 1) {
            this.sequence = new byte[]{1, 0};
        } else if (gType == 6) {
            this.sequence = new byte[]{0, 1, 3};
        } else if (gType == 7) {
            this.sequence = new byte[]{1, 0, 2};
        } else if (gType == 8) {
            this.sequence = new byte[]{2, 3, 1};
        } else if (gType == 9) {
            this.sequence = new byte[]{3, 2, 0};
        } else if (gType == 2) {
            this.sequence = new byte[]{0, 2};
        } else if (gType == 3) {
            this.sequence = new byte[]{2, 0};
        } else if (gType == 4) {
            this.sequence = new byte[]{1, 3};
        } else if (gType == 5) {
            this.sequence = new byte[]{3, 1};
		} else {
			this.sequence = new byte[]{0};
		}
	}


	// interpolate a certain number of points from the starting coordinate to the ending one (presumably these have only one axis different)
	// interpolation is evenly spaced
	private int[][] interpolatePoints(final int[] from, final int[] to, final int ptNum) {
		// Each point is a fresh array, so moving one does not move the next.
		final int[][] points = new int[ptNum][3];
        
		int step;						// step size
		byte axis;						// axis to iterate over, 0=z, 1=x
		int start;						// start coordinate on the varying axis
		int end;							// end coordinate on the varying axis
        int[] prev = new int[3];
       
		axis = 0;
		start = 0;
		end = 0;
		// Only one of x and z may differ. If both or neither differ, start and end stay 0, the
		// step is 0, and all points equal the lower endpoint.
		if (from[0] != to[0] && from[2] == to[2]) {
			start = from[0];
			end = to[0];
			axis = 1;
		} else if (from[0] == to[0] && from[2] != to[2]) {
			start = from[2];
			end = to[2];
			axis = 0;
		}
	
		// naive steps
		step = Math.abs(start-end)/(ptNum+1);
		
		// begin from the lower of the two coordinates
		if (start > end) {
			// The walk always runs in the increasing direction, so the points come out ordered low
			// to high whichever endpoint was passed first.
			prev[0] = to[0];
			prev[1] = to[1];
			prev[2] = to[2];
		} else {
			prev[0] = from[0];
			prev[1] = from[1];
			prev[2] = from[2];
		}
		
		// step along the varying axis
		if (axis != 0) {
			for (int i = 0; i < ptNum; i++) {
				// constant axis is z, iterate over x
				prev[0] = prev[0] + step;
				
				// add z, y is constant	
				points[i] = new int[]{prev[0], prev[1], prev[2]};
			}
		} else {
			for (int h = 0; h < ptNum; h++) {
				// constant axis is x, iterate over z
				prev[2] = prev[2] + step;

				// add x, y is constant
				points[h] = new int[]{prev[0], prev[1], prev[2]};
			}
		}
			
		return points;
	}
	

	// draw the region so it can be examined
	public final void draw(final Graphics g, final int x, final int y) {
		// display drawings
		int len = this.points.length;
		for (int i = 0; i < len; i++) {
			// Points are drawn on x and z relative to the given offset, and y is ignored.
			drawPoint(g, (this.points[i][0] - x), (this.points[i][2] - y));
		}
	}


	// detect whether the model has hit a point and which it was
	public final int findZone(final PlaneModel model) {
        // basics
		final int[][] positions = model.positions;
		final int[] headings = model.headings;
		// Only x and z of coord are refreshed per point, and y stays 0.
		final int[] coord = new int[]{0,0,0};
        
        // check if a point not yet hit is in reach
		for (int i = 0; i < positions.length; i++) {
			for (int h = 0; h < this.points.length; h++) {
				coord[0] = this.points[h][0];
				coord[2] = this.points[h][2];
                
				// Each point can be reported once until hit is rebuilt by buildLayout. The check
				// uses the model's own position with each recorded heading.
				if (this.hit[h] == false && Trig.inRange(coord, GestureRecognizer.reachRadius, model.position, headings[i])) {
					this.hit[h] = true;
					return h;
				}
			}
		}
        
	
        // no point was hit
        return -1;
	}


	// detect if anything at all is in the zone
	public final boolean containsPoint(final PlaneModel model) {
        // basics
		final int[][] positions = model.positions;
		final int[] headings = model.headings;

		// patrol - check each of the points
		if (this.kind == PATROL_KIND) {
			for (int i = 0; i < positions.length; i++) {
				for (int h = 0; h < this.points.length; h++) {
					// Patrol tests every point at the reduced width, while other kinds test a
					// single circle of width around the centre.
					if (Trig.inRange(this.points[h], this.width, positions[i], headings[i])) {
						return true;
					}
				}
			}
		} else {
			for (int i = 0; i < positions.length; i++) {
				if (Trig.inRange(this.position, this.width, positions[i], headings[i])) {
					return true;
				}
			}
		}
        
        	
        // nothing of the model is in the zone
        return false;
	}
	
	
	// step in the current directional sequence of the gesture - return the resulting code if the model is touching a zone
	public final byte advance(final PlaneModel model) {
		if (this.stage == 0) {
			return 0;
		}

        // basics
		final int[] headings = model.headings;
		final int[][][] zones = this.zones;

		if (this.stage == 2) {
			return 0;
        // if the kind is USELESS, there are no directional points, no need to check
		} else if (this.kind == GestureRecognizer.USELESS_KIND) {
			return 0;
		} else {
			// find out which direction is touched currently
			for (int i = 0; i < zones.length; i++) {
                // check if the zone is used
				if (this.progress < this.sequence.length && this.zoneUsed[i] == false) {
					for (int a = 0; a < zones[i].length; a++) {
						// Only the first heading is used for zone checks.
						if (Trig.inRange(zones[i][a], GestureRecognizer.zoneRadius, model.position, headings[0])) {
							// begin recording the angle entered
							recordZone(i, model);
						
							// check if it is in order
							if (this.sequence[this.progress] == i) {
								// zone used
								this.zoneUsed[i] = true;
								this.progress += 1;

								// completed all directions
								if (this.progress == this.sequence.length) {
									return 4;
								// not completed all directions, advance it
								} 
                                
								return 3;
							}
						}
					}
				}
			}
			
			// no directional zone was entered yet
			if (this.progress == 0) {
				return 0;
			}
            
			// 1 means some progress was made but no zone was entered this call, while 0 means no
			// progress yet.
			return 1;
		}
	}


	// reset the directional progress to start
	public final void resetProgress() {
        
        // reset the progress counter
		this.progress = 0;
        
        // all directions are valid once more
		if (this.zoneUsed == null) {
			return;
		}
        
		for (int i = 0; i < this.zoneUsed.length; i++) {
			this.zoneUsed[i] = false;
		}
	}


	// advance the hold's frames (if any), if not already completed
	public final void tickHold() {
		// The counter stops at -1. Values of 0 or more count as still holding in recordZone.
		if (this.holdCounter >= 0) {
			this.holdCounter--;
		}
	}


	// record the current zone touched
	private void recordZone(final int i, final PlaneModel model) {
		// only record it if the zone is not already in the record
		if (this.zoneCount == 0) {
			this.zoneIds[this.zoneCount] = i;
			
			// observing only records angles within 40 degrees of 0
			if (this.kind != OBSERVE_KIND) {
				// readAngle(2) is recorded as is for every kind except observe.
				this.angles[this.angleCount] = model.readAngle(2);
			} else {
				// The accepted window is 0 to 40 or 320 to 360, which is 40 degrees either side of
				// 0.
				if (((model.readAngle(2) <= 40) && (model.readAngle(2) >= 0)) ||
					((model.readAngle(2) >= 320) && (model.readAngle(2) <= 360))) {
					this.angles[this.angleCount] = model.readAngle(2);
				} else {
					// while holding, an angle other than 90 is recorded as wrong
					if (this.holdCounter >= 0 && model.readAngle(2) != 90) {
						// record it as a wrong angle (0)
						this.angles[this.angleCount] = 0;
					}
				}
			}

			this.zoneCount++;
			this.angleCount++;
		} else {
			// ensure there is room left
			if (this.zoneCount < this.zoneIds.length) {
				// ensure it is different from the last one recorded, unless it is -1
				if (this.zoneIds[this.zoneCount-1] != i || i == -1) {
					this.zoneIds[this.zoneCount] = i;
					
					this.zoneCount++;
					
					if (this.kind != OBSERVE_KIND) {
						this.angles[this.angleCount] = model.readAngle(2);
						
					} else {
						// observing only records angles within 40 degrees of 0
						if (((model.readAngle(2) <= 40) && (model.readAngle(2) >= 0)) ||
							((model.readAngle(2) >= 320) && (model.readAngle(2) <= 360))) {		
							this.angles[this.angleCount] = model.readAngle(2);
						} else {
							// while holding, any other angle is recorded as wrong
							if (this.holdCounter >= 0) {
								// record it as a wrong angle (0)
								this.angles[this.angleCount] = 0;
							}
						}
					}
					
					this.angleCount++;
				}
			}
		}
	}
	

	// return the result of evaluating the recorded values
	public final int evaluate(final PlaneModel model) {
		// for circular kind we don't need the sequence, just the angle that it ends on
		if (this.kind == CIRCLE_KIND) {
			// Circle checks only the last angle slot. Direction 1 needs 60 to 90 and direction 2
			// needs 270 to 310, and a miss gives 9.
			if (((this.direction == 1) && ((this.angles[this.angles.length-1] < 60) || (this.angles[this.angles.length-1] > 90))) ||
				((this.direction == 2) && ((this.angles[this.angles.length-1] < 270) || (this.angles[this.angles.length-1] > 310)))) {
				return 9;
			} else {
				return 4;
			}
         
		} else if (this.kind == USELESS_KIND) {
			return 0;
		} else {
			// Fewer recorded zones than slots means an incomplete path, which gives 5.
			if (this.zoneCount < this.zoneIds.length) {
				// Every non-circle result restarts the hold.
				this.holdCounter = this.holdFrames;
				
				return 5;
			}

			// compare the navigated sequence to the correct one
			for (int i = 0; i < this.zoneIds.length; i++) {
				if (this.zoneIds[i] != this.sequence[i]) {
					this.holdCounter = this.holdFrames;
					
					return 5;
				}
				
				// on the correct one, ensure the end angle is correct
				if ((this.direction == 1 && (this.angles[i] < 60 || this.angles[i] > 90)) ||
					(this.direction == 2 && (this.angles[i] < 270 || this.angles[i] > 310))) {
					this.holdCounter = this.holdFrames;
					
					return 9;

				} else if (this.direction == 3) {
					// Direction 3 accepts only the 40 degrees either side of 0 and fails with 8.
					if ((this.angles[i] > 40 || this.angles[i] < 0) &&
						(this.angles[i] < 320 || this.angles[i] > 360)) {
						this.holdCounter = this.holdFrames;
		
						return 8;
					}
				}
			}

			this.holdCounter = this.holdFrames;

            return 4;
		}
    }
    
    
    // clear out the zone records
	public final void clearRecords() {
		this.zoneCount = 0;
		this.angleCount = 0;
		
		// reset each zoneID
        
        if(this.zoneIds != null && this.angles != null) {
            // Both arrays are null for the useless kind, so clearing is skipped.
            for (int i = 0; i < this.zoneIds.length; i++) {
                this.zoneIds[i] = -1;
            }

            // same with the angles
            for (int i = 0; i < this.angles.length; i++) {
                this.angles[i] = -1;
            } 
        }
	}

    // release resources
	public final void release() {
        
		// points
		AssetLoader.release(this.points);
		this.points = null;
		if (this.hit != null) {
			this.hit = null;
		}
	
		// zones
		this.zones = null;
		
		this.sequence = null;
		
		// progress cache
		this.zoneUsed = null;
		
        this.angles = null;
		this.zoneIds = null;
		
		super.release();
	}
}
