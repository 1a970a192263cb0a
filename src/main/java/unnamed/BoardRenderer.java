/*
 * Draws and steps the gameplay board. It builds two tile layers for ground and overlay props, a
 * path of markers, airport gates with direction arrows, the plane with a smoke trail, and drifting
 * clouds. The constructor runs loadLevel, which reads plane frames, animations and tile maps
 * through the screen's asset loader, builds gate sprites for each airport, flattens the gates into
 * a depth-sorted list and places the plane. Each tick, update advances the crumbling tiles,
 * camera, smoke, clouds and plane, which either steps freely or is fed by the tracker. paint then
 * draws back to front using camera offsets, with index 0 as x and index 2 as screen y, and release
 * drops the held resources.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Must be built after the GameScreen has its assets, tracker, airports and path points ready,
 * because the constructor reads all of them.
 */
public final class BoardRenderer {					// renders the gameplay board
	/**
	 * Filled by buildGateList with references into each airport's points arrays, kept parallel to
	 * sortedGates index by index; sortGates reorders both together.
	 */
	private int[][] gatePositions;					// an array of positions of airport gates and airport circles
	private TiledLayer groundLayer;					// ground tiles
    private TiledLayer overlayLayer;				// overlay prop tiles
    /**
     * Used both as the TiledLayer cell size and to turn the column and row counts into pixel
     * bounds for mapBounds.
     */
    private int tileWidth = 32;						// the width of each tile
    private int tileHeight = 32;					// the height of each tile    
    private Image groundTiles;
    private Image overlayTiles;    
    /**
     * Toggles between 0 and 1 each time the non-patrol arrows are drawn; multiplied by 16, it
     * picks the second block of arrow frames.
     */
    private int animFrame = 0;						// the currently displayed airport marker frame
    private Sprite arrowSprite;						// an arrow sprite (for airport directions)    
    private Sprite[] cloudSprites;					// sprites of clouds over the background
	/**
	 * Pixels added to every cloud's x and y on each update, picked at random once per level in
	 * loadLevel.
	 */
	private int[] cloudDrift = new int[2];			// the directional drift of the clouds
    /**
     * Two ints per cloud in map coordinates, x at 2*i and y at 2*i+1; paintClouds subtracts the
     * camera offset to get screen positions.
     */
    private int[] cloudPositions;					// the position vector of each cloud
    private byte[][] groundMap;						// ground tile map
    private byte[][] overlayMap;					// overlay tile map 
    /**
     * Camera offsets captured at load; every paint puts both layers at this origin minus the
     * current offset, so the map scrolls against the camera.
     */
    private int[] layerOrigin;						// tile map origin
	/**
	 * Holds the map's left and top, then its width and height in pixels. The plane receives this
	 * same array as its bounds, so it sees any later change.
	 */
	public int[] mapBounds = new int[4];			// level map bounds
	private GameScreen screen;						// screen for gameplay
    private AssetLoader loader;						// resource manager
    public Camera camera;							// game camera
    private Tracker tracker;						// the position tracker
    public PlaneModel plane;						// the plane
	private GestureRecognizer[] airports;			// an array of all airports
	private int[][][] pathPoints;					// an array of path points (path, point, then x and y coordinate)
	private Sprite[][] gateSprites;					// sprites for airport gates
	public int currentPath;							// the currently active path
	/**
	 * One flag per path point, sized in initPaths and set through setPathVisited; paintPath skips
	 * points flagged true.
	 */
	public boolean[][] pathVisited = null;	// an array indicating the reached path points
	private Sprite gateTemplate;					// the airport gate image template
	private Sprite[][] spareGateSprites;
	private Sprite[][] airportGates;				// arrays of gates for each airport
	/**
	 * Entry i pairs with gatePositions[i]. After sortGates the order is ascending by depth, so
	 * paintAirports draws far gates first.
	 */
	private Sprite[] sortedGates;					// sorted data for the airport gate drawing routine
	private FrameAnimation spareAnim;
	private FrameAnimation pathAnim;				// the animation for the track path
	private FrameAnimation arrowAnim;				// the animation for the airport arrows
	private FrameAnimation smokeAnim;				// the animation for the smoke trail	
	private Vector smokeTrail;						// the trail of smoke positions	
	/**
	 * Holds the frame for each trail slot, with the oldest slot at index 0 getting the largest
	 * frame. Its length of 12 also caps the number of stored puffs.
	 */
	private int[] smokeFrames = {4, 3, 2, 2, 1, 1, 0, 0, 0, 0, 0, 0};	// the smoke variant frames
	/**
	 * Sums the plane's absolute speed; each time it passes 12, one puff is added and 12 is taken
	 * off.
	 */
	private int distanceAccum;						// the distance of the smoke position accumulator
	/**
	 * Counts paints down between flips of the path marker frame; with a delay of 5 the frame flips
	 * once every 6 paints.
	 */
	private int pathFrameCounter = 0;
	private int pathFrameDelay = 5;
	private final int[] scale = {1, 1, 1};			// the movement scale
	/**
	 * Ground tile ids to animate. Any cell whose map id equals one of these is redrawn with the
	 * entry at crumbleIndex, so all such cells change together.
	 */
	private byte[] crumbleTiles = {10, 15, 20};		// animated ground tiles
	/**
	 * Overlay sequence on animated cells: an empty cell may start at entry 0, then moves to 1,
	 * then 2, then back to empty.
	 */
	private byte[] overlayStates = {27, 3, 8};			// overlay tile cycle on the animated tiles
	private int crumbleIndex = 0;					// currently displayed tile index
	/**
	 * Counts updates; it resets once it passes crumbleInterval, so with an interval of 4 the tiles
	 * advance every 6th update.
	 */
	private int crumbleTimer = 0;					// the crumbling countdown
	private int crumbleInterval = 4;			// the crumbling countdown delay	
	/**
	 * Index into airports whose direction markers are drawn; changed only by selectAirport.
	 */
	private int currentAirport = 0;
	/**
	 * Layer number passed to every gate Sprite built here.
	 */
	private int gateLayer = 2;
    
    /**
     * The camera starts centred on half the loader's width and height. It must exist before
     * loadLevel, which reads its offsets and moves it through positionPlane.
     */
    public BoardRenderer(GameScreen screen) {
		this.screen = screen;
		loader = screen.assets;	
		camera = new Camera(this, loader.getWidth()/2, loader.getHeight()/2);
		loadLevel();
	}
    
    // load screen assets
	public final void loadLevel() {
		tracker = screen.tracker;
        byte[][] frames = new byte[2][];
        // Mode 0 builds both frame sets from the PlaneModel.planeData row at planeIndex, taking a
        // name part from column 0 and three size pairs from columns 1 to 6. Any other mode reads
        // the planeTable row chosen by planeId and tableRow.
        if (AssetLoader.planeMode == 0) {
        	frames[0] =  loader.loadFrames("plane" + PlaneModel.planeData[AssetLoader.planeIndex][0] + "0", "", loader.atlas,
        		new byte[] {0, 1, 2}, new int[][] {{PlaneModel.planeData[AssetLoader.planeIndex][1], PlaneModel.planeData[AssetLoader.planeIndex][2]}, {PlaneModel.planeData[AssetLoader.planeIndex][3], PlaneModel.planeData[AssetLoader.planeIndex][4]}, {PlaneModel.planeData[AssetLoader.planeIndex][5], PlaneModel.planeData[AssetLoader.planeIndex][6]}}, new int[][] {{25, 0}, {100, 45}, {73, 26}});
            frames[1] =  loader.loadFrames("plane" + PlaneModel.planeData[AssetLoader.planeIndex][0] + "1", "", loader.atlas,
            	new byte[] {0, 1, 2}, new int[][] {{PlaneModel.planeData[AssetLoader.planeIndex][1], PlaneModel.planeData[AssetLoader.planeIndex][2]}, {PlaneModel.planeData[AssetLoader.planeIndex][3], PlaneModel.planeData[AssetLoader.planeIndex][4]}, {PlaneModel.planeData[AssetLoader.planeIndex][5], PlaneModel.planeData[AssetLoader.planeIndex][6]}}, new int[][] {{25, 0}, {100, 45}, {73, 26}});           
        } else {
        	// In this branch the second and third frames share one pair, taken from columns 3 and
        	// 2, and every frame gets the same {0, 100} offset.
        	frames[0] =  loader.loadFrames("plane" + AssetLoader.planeId + "0", "", loader.atlas,
                new byte[] {0, 1, 2}, new int[][] {{AssetLoader.planeTable[AssetLoader.planeId][AssetLoader.tableRow][0], AssetLoader.planeTable[AssetLoader.planeId][AssetLoader.tableRow][1]}, {AssetLoader.planeTable[AssetLoader.planeId][AssetLoader.tableRow][3], AssetLoader.planeTable[AssetLoader.planeId][AssetLoader.tableRow][2]}, {AssetLoader.planeTable[AssetLoader.planeId][AssetLoader.tableRow][3], AssetLoader.planeTable[AssetLoader.planeId][AssetLoader.tableRow][2]}}, new int[][] {{0, 100}, {0, 100}, {0, 100}});
        	frames[1] =  loader.loadFrames("plane" + AssetLoader.planeId + "1", "", loader.atlas,
                    new byte[] {0, 1, 2}, new int[][] {{AssetLoader.planeTable[AssetLoader.planeId][AssetLoader.tableRow][0], AssetLoader.planeTable[AssetLoader.planeId][AssetLoader.tableRow][1]}, {AssetLoader.planeTable[AssetLoader.planeId][AssetLoader.tableRow][3], AssetLoader.planeTable[AssetLoader.planeId][AssetLoader.tableRow][2]}, {AssetLoader.planeTable[AssetLoader.planeId][AssetLoader.tableRow][3], AssetLoader.planeTable[AssetLoader.planeId][AssetLoader.tableRow][2]}}, new int[][] {{0, 100}, {0, 100}, {0, 100}});          
        }
        // Both frame sets are registered under names built from planeId, whichever branch loaded
        // them; the Sprite below uses that id as its base name.
        Sprite.register("plane" + AssetLoader.planeId + "0", 1, 0,  FrameAnimation.fromFrames(frames[0], 1, 1));
        Sprite.register("plane" + AssetLoader.planeId + "1", 1, 0,  FrameAnimation.fromFrames(frames[1], 1, 1));
		Sprite planeSprite = new Sprite("plane" + AssetLoader.planeId, "plane", (byte) 0, true, 2);		
		plane = new PlaneModel(loader, planeSprite);
		arrowAnim = loader.loadAnim("boardArrows", 8 , 4);		
		smokeAnim = loader.loadAnim("smoke", 3, 2);
		smokeTrail = new Vector();		
		// Eight clouds, each set to the frame equal to its index, so each shows a different frame.
		cloudSprites = new Sprite[8];
		for (int index = 0; index < cloudSprites.length; index++) {
    		cloudSprites[index] = new Sprite("cloud", "cloud", (byte) 0, true, 1);
    		cloudSprites[index].setFrame((byte) index, true);
		}
		cloudPositions = new int[cloudSprites.length*2];
		cloudDrift[0] = AssetLoader.random(1) + 1;
		cloudDrift[1] = AssetLoader.random(3) - 1;
		arrowSprite = new Sprite("arrow", "16arrows", (byte) 0, true, 3);		
	    // The ground and overlay maps are named by levelId with the prefixes g and b.
	    groundMap = loader.loadMap("g" + AssetLoader.levelId + "_2d"); 	
	    overlayMap = loader.loadMap("b" + AssetLoader.levelId + "_2d");
	    airports = screen.airports;
	    // Must run before placePlane, which reads pathPoints when the level has no airports.
	    initPaths();
	    arrowAnim = loader.loadAnim("boardArrows", 8 , 4);
	    gateTemplate = new Sprite("airGate", "airGate", (byte) 0, false, gateLayer);
	    groundTiles = loader.loadImage("redbull-tile");
	    overlayTiles = loader.loadImage("redbull-tile2"); 
	    // Nonzero overlay ids are shifted down by 30 so they index overlayTiles starting at 1; for
	    // example a stored 31 becomes tile 1. Zero stays an empty TiledLayer cell.
	    for (int row = 0; row < overlayMap.length; row++) for (int col = 0; col < overlayMap[row].length; col++) if (overlayMap[row][col] != 0) overlayMap[row][col] -= 30;
	    // The layer size comes from groundMap, and row 0 sets the width; overlayMap has to be at
	    // least as large, and an empty groundMap would throw here.
	    int rows = groundMap.length;
	    int cols = groundMap[0].length;
	    groundLayer = new TiledLayer(cols, rows, groundTiles, tileWidth, tileHeight);
	    overlayLayer = new TiledLayer(cols, rows, overlayTiles, tileWidth, tileHeight);
	    // The maps are row-major while TiledLayer.setCell takes column first, hence the swapped
	    // arguments.
	    for (int row = 0; row < rows; row++) for (int col = 0; col < cols; col++) {
	    	groundLayer.setCell(col, row, groundMap[row][col]);
	    	overlayLayer.setCell(col, row, overlayMap[row][col]);
	    }
	    layerOrigin = new int[] { camera.offset(0), camera.offset(1) };
	    groundLayer.setPosition(0, 0);
	    overlayLayer.setPosition(0, 0);
	    // A null airports array marks a path-only level. In that case no gate arrays are built,
	    // and buildGateList and sortGates return early.
	    if (airports != null) {	    
	    	airportGates = new Sprite[airports.length][];
	    	for (int index = 0; index < airports.length; index++) {
	    		airports[index].sprite = gateTemplate;
	    		// One gate sprite per airport point. The starting frame is 4 for sway, 2 for
	    		// observe and 0 otherwise, and setGateState later moves each gate to the odd frame
	    		// just above it.
	    		airportGates[index] = new Sprite[airports[index].points.length];
	    		for (int entry = 0; entry < airportGates[index].length; entry++) {
	    			if (airports[index].kind == GestureRecognizer.SWAY_KIND) airportGates[index][entry] = new Sprite("airGate", "airGate", (byte) 4, false, gateLayer);
	    			else if (airports[index].kind == GestureRecognizer.OBSERVE_KIND) airportGates[index][entry] = new Sprite("airGate", "airGate", (byte) 2, false, gateLayer);
	    			else airportGates[index][entry] = new Sprite("airGate", "airGate", (byte) 0, false, gateLayer);
	    		}
	    	}    	
		    // These are the overlays drawn at the airport itself. Patrol gets three, placed later
		    // at its first three points, so a patrol airport needs at least three points. Useless
		    // gets none, and every other kind gets one.
		    gateSprites = new Sprite[airports.length][];
	    	for (int index = 0; index < airports.length; index++) {
	    		if (airports[index].kind == GestureRecognizer.PATROL_KIND) {
	    			gateSprites[index] = new Sprite[3];
	    			for (int gate = 0; gate < gateSprites[index].length; gate++) {
	    				gateSprites[index][gate] = new Sprite("airGate", "airGate", (byte) 14, false, gateLayer);
	    				setGateFrame(gateSprites[index][gate], airports[index]);
	    			}
	    		} else if (airports[index].kind == GestureRecognizer.USELESS_KIND) {
	    			// Useless airports have no gate sprites and no direction markers.
	    			gateSprites[index] = new Sprite[0];	    			
	    		} else {
	    			gateSprites[index] = new Sprite[1];
	    			gateSprites[index][0] = new Sprite("airGate", "airGate", (byte) 6, false, gateLayer);
	    			setGateFrame(gateSprites[index][0], airports[index]);
	    		}
	    	}
	    }
    	// The flat list has to exist before sortGates can order it.
    	buildGateList();
    	sortGates();    	
	    // Bounds start half a screen up and left of the origin and span the map in pixels; for
	    // example a 240 by 320 screen with a 20 by 30 map gives {-120, -160, 640, 960}.
	    System.arraycopy(new int[] {-loader.getWidth()/2, -loader.getHeight()/2, cols*tileHeight, rows*tileWidth}, 0, mapBounds, 0, mapBounds.length);
	    plane.bounds = mapBounds;
	    // Runs after the layers are created, because positionPlane repositions them.
	    placePlane();
	    scatterClouds();
	 }

	// scatter the clouds across the screen 
	private void scatterClouds() {
		// Each cloud gets a random spot inside mapBounds. An odd coordinate is then lowered by one
		// to make it even; for example 37 becomes 36 and -3 becomes -4.
		for (int index = 0; index < cloudSprites.length; index++) {
			cloudPositions[2*index] = mapBounds[0] + AssetLoader.random(mapBounds[2]);
			cloudPositions[2*index + 1] = mapBounds[1] + AssetLoader.random(mapBounds[3]);
			cloudPositions[2*index] = cloudPositions[2*index] % 2 == 0 ? cloudPositions[2*index] : cloudPositions[2*index] - 1;			
			cloudPositions[2*index + 1] = cloudPositions[2*index + 1] % 2 == 0 ? cloudPositions[2*index + 1] : cloudPositions[2*index + 1] - 1;
		}
	}

	// move the clouds along the screen
	private void moveClouds() {
		// Adds the drift to every cloud. A cloud that has moved more than 100 pixels past the
		// right edge is sent back to 100 pixels left of the left edge.
		for (int index = 0; index < cloudSprites.length; index++) {
			cloudPositions[2*index] += cloudDrift[0];
			cloudPositions[2*index + 1] += cloudDrift[1];
			if (cloudPositions[2*index] - 100 > mapBounds[0] + mapBounds[2] && cloudPositions[0] % 2 == 0 && cloudPositions[1] % 2 == 0) {
				cloudPositions[2*index] = mapBounds[0] - 100;
				// The new y range is widened by half the map height and shifted a third of the
				// height against the vertical drift: up when clouds sink, down when they rise,
				// centred when the drift is zero.
				if (cloudDrift[1] > 0) cloudPositions[2*index + 1] =  AssetLoader.random(mapBounds[3] + mapBounds[3]/2) - mapBounds[1] - (mapBounds[3]/3);
				else if (cloudDrift[1] < 0) cloudPositions[2*index + 1] =  AssetLoader.random(mapBounds[3] + mapBounds[3]/2) - mapBounds[1] + (mapBounds[3]/3);
				else cloudPositions[2*index + 1] = AssetLoader.random(mapBounds[3]) - mapBounds[1];
				// The wrapped position is rounded down to even again, as in scatterClouds.
				cloudPositions[2*index] = cloudPositions[2*index] % 2 == 0 ? cloudPositions[2*index] : cloudPositions[2*index] - 1;			
				cloudPositions[2*index + 1] = cloudPositions[2*index + 1] % 2 == 0 ? cloudPositions[2*index + 1] : cloudPositions[2*index + 1] - 1;
			}
		}
	}
	
	// paint the cloud sprites
	private void paintClouds(Graphics g) {
		// Screen positions are rebuilt on every paint from the map positions and the current
		// camera offset.
		for (int index = 0; index < cloudSprites.length; index++) {
			cloudSprites[index].posX = cloudPositions[2*index] - camera.offset(0);
			cloudSprites[index].posY = cloudPositions[2*index + 1] - camera.offset(1);
			cloudSprites[index].draw(g, (byte) 0);
		}
	}
	
	// place the plane
	private void placePlane() {			
		// Without airports, the plane starts 100 pixels left of the first point of path 0 and
		// keeps its current height; that point's second value becomes the depth. The plane mode is
		// set to 14.
		if (airports == null) {
			positionPlane(new int[] {pathPoints[0][0][0] - 100, plane.position[1], pathPoints[0][0][1]}, 0);
			plane.mode = new int[] {14};
		} else { 
			// With airports, the plane sits 100 pixels from airport 0 along its rotation: behind
			// it with a reversed heading when the code is 0, in front otherwise. Trig results are
			// divided by 1000, so a cosine of 1000 gives the full 100 pixel offset.
			boolean left = airports[0].code == 0;
			positionPlane(new int[] {airports[0].position[0] + (left ? -1 : 1)*100*Trig.cos(airports[0].rotation)/1000, plane.position[1], airports[0].position[2] + (left ? -1 : 1)*100*Trig.sin(airports[0].rotation)/1000}, (left ?  180 : 0) + airports[0].rotation);
			plane.mode = new int[] {1};
		}		
	}
	
	/**
	 * Stores the given array as the plane's position, so the caller should not reuse it. It
	 * anchors the plane at the sprite centre, shifts by the negative anchor offset, sets the
	 * heading, centres the camera, and moves both layers at once instead of waiting for the next
	 * paint.
	 */
	public final void positionPlane(int[] position, int angle) {
		plane.position = position;		
		plane.anchor = new int[][] {{position[0] + plane.sprite.width()/2, position[1], position[2] + plane.sprite.height()/2}};
		plane.shift(new int[] {-plane.anchorOffset(0), -plane.anchorOffset(1), -plane.anchorOffset(2)});
		plane.setHeading(1, angle);
		plane.refresh();
		camera.follow(position);
		groundLayer.setPosition(layerOrigin[0] - camera.offset(0), layerOrigin[1] - camera.offset(1));
		overlayLayer.setPosition(layerOrigin[0] - camera.offset(0), layerOrigin[1] - camera.offset(1));
	}

	// initialize the paths
	private void initPaths() {
		pathPoints = screen.pathPoints;
		pathAnim = loader.loadAnim("path", 2, 1);
		currentPath = 0;
		pathVisited = new boolean[pathPoints.length][];
		for (int index = 0; index < pathVisited.length; index++) pathVisited[index] = new boolean[pathPoints[index].length];
	}
	
	// deallocate resources for all members
	public final void release() {
		AssetLoader.clear(gatePositions);
		gatePositions = null;
		groundLayer = null;
	    overlayLayer = null;
	    groundTiles = null;
	    overlayTiles = null;
	    layerOrigin = null;
	    arrowSprite.release();
		arrowSprite = null;
		AssetLoader.clear(groundMap);
		groundMap = null;
		AssetLoader.clear(overlayMap);
		overlayMap = null;
		mapBounds = null;
		screen = null;
		loader = null;
		camera.release();
		camera = null;
    	tracker.release();
    	tracker = null;
	    smokeAnim.release();
		smokeAnim = null;
		smokeTrail.removeAllElements();
		smokeTrail = null;
	    plane.release();
		plane = null;
	    airports = null;
		AssetLoader.clear(pathPoints);
		pathPoints = null;
		if (gateSprites != null) {
			for (int index = 0; index < gateSprites.length; index++) {
        		if (gateSprites[index] != null) {        			
        			for (int entry = 0; entry < gateSprites[index].length; entry++) {
        				if (gateSprites[index] != null) {
        					gateSprites[index][entry].release();
        					gateSprites[index][entry] = null;        					
        				}
        			}
        			gateSprites[index] = null;
        		}
        	}		
			gateSprites = null;
		}
		for (int index = 0; index < cloudSprites.length; index++) {
    		cloudSprites[index].release();
    		cloudSprites[index] = null;
		}
		cloudPositions = null;
		cloudDrift = null;
	    AssetLoader.clear(pathVisited);
	    pathVisited = null;
		gateTemplate.release();
		gateTemplate = null;
		if (spareGateSprites != null) {
			for (int index = 0; index < spareGateSprites.length; index++) {
        		if (spareGateSprites[index] != null) {        			
        			for (int entry = 0; entry < spareGateSprites[index].length; entry++) {
        				if (spareGateSprites[index][entry] != null) {
        					spareGateSprites[index][entry].release();
        					spareGateSprites[index][entry] = null;
        				}
        			}
        			spareGateSprites[index] = null;
        		}
        	}		
			spareGateSprites = null;
		}
		if (airportGates != null) {
			for (int index = 0; index < airportGates.length; index++) {
        		if (airportGates[index] != null) {        			
        			for (int entry = 0; entry < airportGates[index].length; entry++) {
        				if (airportGates[index][entry] != null) {
        					airportGates[index][entry].release();
        					airportGates[index][entry] = null;
        				}
        			}
        			airportGates[index] = null;
        		}
        	}		
			airportGates = null;
		}
    	if (sortedGates != null) {
			for (int index = 0; index < sortedGates.length; index++) if (sortedGates[index] != null) {
				sortedGates[index].release();
				sortedGates[index] = null;
			}
    		sortedGates = null;
		}
    	if (spareAnim != null) {
    		spareAnim.release();
    		spareAnim = null;
    	}
    	pathAnim.release();
		pathAnim = null;
		arrowAnim.release();
	    arrowAnim = null;
	    AssetLoader.clear(crumbleTiles);
	    crumbleTiles = null;
	    overlayStates = null;
    }

	// paint a frame of the animation
    public final void paint(Graphics g) {
		groundLayer.setPosition(layerOrigin[0] - camera.offset(0), layerOrigin[1] - camera.offset(1));
		overlayLayer.setPosition(layerOrigin[0] - camera.offset(0), layerOrigin[1] - camera.offset(1));
	    groundLayer.paint(g); 
	    overlayLayer.paint(g);
	    // Path markers are hidden while tracking. In game mode 2 they appear only on the levels
	    // named mini1 and mini2. Passing pathVisited hides points already reached.
	    if (screen.tracking == false && (AssetLoader.gameMode != 2 || screen.levelName.equals("mini1") || screen.levelName.equals("mini2"))) paintPath(pathVisited, g);
	    if (airports == null) {
		    paintSmoke(g);	    
			plane.draw(g, camera.offset(0), camera.offset(1));
	    } else paintAirports(g);
	    paintClouds(g);
    }

    // paint the airport direction markers
    private void paintAirportMarkers(Graphics g) {
    	// Patrol airports with codes 6 to 9 replace the target sequence with a fixed set of three
    	// target indices. Any other code keeps the airport's own sequence.
    	byte[] target = airports[currentAirport].sequence;
    	// Arrow positions are looked up through the sequence entries, with x at index 0 and depth
    	// at index 2 of each target.
    	int[][] points = airports[currentAirport].targets;
		if (target == null) return;
    	if (airports[currentAirport].kind == GestureRecognizer.PATROL_KIND) {
    		switch (airports[currentAirport].code)
	    	{
    		case 6:
    			target = new byte[] {0, 3, 4};
    			break;
    		case 7:
    			target = new byte[] {1, 2, 5};
    			break;
    		case 8:
    			target = new byte[] {4, 3, 0};
    			break;
    		case 9:
    			target = new byte[] {5, 2, 1};
    			break;    		
	    	}    			
    		
    	}
    	if (airports[currentAirport].kind == GestureRecognizer.PATROL_KIND) {
	    	// Patrol draws one arrow per frame that airportFrames returns, which is two frames.
	    	// Those frames index the first two targets, and no animation frame is advanced on this
	    	// path.
	    	byte[] shape = airportFrames(airports[currentAirport]);				
			for (int index = 0; index < shape.length; index++) {
		    	arrowSprite.setFrame(shape[index], true);
		    	// Each arrow is centred on its target by subtracting half the sprite's size.
		    	arrowSprite.posX = (points[target[index]][0] - arrowSprite.width()/2) - camera.offset(0);
		    	arrowSprite.posY = (points[target[index]][2] - arrowSprite.height()/2) - camera.offset(1);
		    	arrowSprite.draw(g, (byte) 0);
			}
			return;
    	}
		// The frame is the 16-way slot plus 16 times animFrame; for example slot 4 with animFrame
		// 1 gives frame 20. All arrows in the sequence share this frame.
		arrowAnim.setFrame(airportRotation(airports[currentAirport]) + animFrame*16);
    	for (int index = 0; index < target.length; index++) {
    		arrowAnim.setPosition((points[target[index]][0] - arrowAnim.frameWidth/2) - camera.offset(0), (points[target[index]][2] - arrowAnim.frameHeight/2) - camera.offset(1));
    		arrowAnim.draw(g);
    	}
    	// The increment happens before the modulo, so animFrame goes 0, 1, 0 on successive calls.
    	animFrame = ++animFrame%2;
    }

    // draw the path
    private void paintPath(boolean[][] visited, Graphics g) {
    	// Flips between frames 0 and 1 when the counter reaches zero, then reloads it with the
    	// delay.
    	if (pathFrameCounter <= 0) {
    		pathAnim.setFrame(pathAnim.frame == 0 ? 1 : 0);
    		pathFrameCounter = pathFrameDelay;
    	} else pathFrameCounter--;
    	// A null argument draws every point of the current path. Otherwise the flags are read from
    	// the pathVisited field, so the argument only chooses the mode.
    	if (visited == null) {
    		for (int index = 0; index < pathPoints[currentPath].length; index++) {
    			pathAnim.setPosition(pathPoints[currentPath][index][0] - camera.offset(0), pathPoints[currentPath][index][1] - camera.offset(1));
    			pathAnim.draw(g);
    		}
    	} else for (int index = 0; index < pathPoints[currentPath].length; index++)	if (pathVisited[currentPath][index] == false) {
    		pathAnim.setPosition(pathPoints[currentPath][index][0] - camera.offset(0), pathPoints[currentPath][index][1] - camera.offset(1));
    		pathAnim.draw(g);
    	}
    }
    
    // build a simple array of the airport gates and their positions
    private void buildGateList() {
    	if (airportGates == null) return;
    	int counter = 0;    	
    	for (int index = 0; index < airportGates.length; index++) counter += airportGates[index].length;
    	gatePositions = new int[counter][];
    	sortedGates = new Sprite[counter];
    	counter = 0;
    	for (int index = 0; index < airportGates.length; index++) {
    		int[][] points = airports[index].points;
    		for (int entry = 0; entry < airportGates[index].length; entry++) {
    			sortedGates[counter] = airportGates[index][entry];
    			gatePositions[counter++] = points[entry];
    		}
    	}
    }
    
    // sort the airport gates
    private void sortGates() {
    	Sprite swapSprite;
    	int[] swapPoint;
		if (gatePositions == null) return;
    	for (int index = 1; index < gatePositions.length; index++) {
			for (int entry = index; entry > 0; entry--) {
	    		if (gatePositions[entry][2] < gatePositions[entry - 1][2]) {
	    			swapSprite = sortedGates[entry - 1];
	    			swapPoint = gatePositions[entry - 1];
	    			sortedGates[entry - 1] = sortedGates[entry];
	    			gatePositions[entry - 1] = gatePositions[entry];
	    			sortedGates[entry] = swapSprite;
	    			gatePositions[entry] = swapPoint;
				}
	    	}
    	}
    }

    // run an update step
    public final void update() {
		updateCrumble();
    	camera.follow(plane.position, false);
    	camera.update();
    	updateSmoke();
    	moveClouds();
    	if (screen.tracking == false) plane.step();
    	else {
    		// The tracker gives x, y, depth and a sprite frame at index 3. The distance is taken
    		// before the position is replaced; for example a plane at (10, 0, 5) reading (14, 0,
    		// 2, 3) moves by (4, 0, -3) and shows frame 3.
    		int[] target = tracker.read();
    		int[] distance = new int[] {target[0] - plane.position[0], target[1] - plane.position[1], target[2] - plane.position[2]};
    		plane.position = new int[] {target[0], target[1], target[2]};
	    	plane.move(distance);
	    	plane.sprite.setFrame((byte) target[3], false);
    		plane.step();
    	}
    }

    // update the crumbling tiles
    private void updateCrumble() {
    	if (crumbleTimer > crumbleInterval) {
	        for (int row = 0; row < groundMap.length; row++) for (int col = 0; col < groundMap[row].length; col++)
	        {
	        	if (groundMap[row][col] == crumbleTiles[0] || groundMap[row][col] == crumbleTiles[1] || groundMap[row][col] == crumbleTiles[2])
	        	{
	    			groundLayer.setCell(col, row, crumbleTiles[crumbleIndex]);
	        		if (overlayLayer.getCell(col, row) == 0) {
	        			// An empty overlay cell starts the sequence only when random(60) returns
	        			// 0. A cell already in the sequence moves one state per run and ends
	        			// empty.
	        			if (AssetLoader.random(60) == 0) overlayLayer.setCell(col, row, overlayStates[0]);
	        		} else if (overlayLayer.getCell(col, row) == overlayStates[0]) overlayLayer.setCell(col, row, overlayStates[1]);
	        		else if (overlayLayer.getCell(col, row) == overlayStates[1]) overlayLayer.setCell(col, row, overlayStates[2]);
	        		else if (overlayLayer.getCell(col, row) == overlayStates[2]) overlayLayer.setCell(col, row, 0);
	        	}
	        }
    		// Cycles the ground tile through indexes 0, 1 and 2.
    		crumbleIndex = ++crumbleIndex%crumbleTiles.length;    		
    		crumbleTimer = 0;
    	} else crumbleTimer++;
    }
    
    // update the smoke trail
    private void updateSmoke() {
    	distanceAccum += Math.abs(plane.speed);
    	if (distanceAccum > 12) {
    		if (smokeTrail.size() >= smokeFrames.length) {
    			smokeTrail.removeElementAt(0);
    			smokeTrail.trimToSize();
    		}
    		// The puff is taken at the plane's x and depth, each jittered by a small random
    		// amount.
    		smokeTrail.addElement(new int[] {plane.coordinate(0) + AssetLoader.random(3) - 1, plane.coordinate(2) + AssetLoader.random(3) - 1});
    		distanceAccum -= 12;    		
    	}
    }
    
    // draw the smoke trail
    private void paintSmoke(Graphics g) {
    	for (int index = 0; index < smokeTrail.size() - 1; index++) {
    		int[] tile = (int[]) smokeTrail.elementAt(index);
    		smokeAnim.setPosition((tile[0] - smokeAnim.frameWidth/2) - camera.offset(0), (tile[1] - smokeAnim.frameHeight/2) - camera.offset(1));
    		smokeAnim.setFrame(smokeFrames[index]);
    		smokeAnim.draw(g);
    		if (index > smokeTrail.size() - 6) {
    			int[] next = (int[]) smokeTrail.elementAt(index + 1);
    			// The midpoint is the average of the two positions minus half the frame size,
    			// which centres the extra puff between them.
    			smokeAnim.setPosition((((next[0] + tile[0] - smokeAnim.frameWidth))/2) - camera.offset(0), (((next[1] + tile[1] - smokeAnim.frameHeight))/2) - camera.offset(1));
    			smokeAnim.draw(g);
    		}
    	}
    }
    
    /**
     * Moves a gate to an odd frame, 5, 3 or 1 by airport kind. paintAirports draws odd-frame gates
     * before the plane and interleaves even-frame gates with it by depth.
     */
    public final void setGateState(int gate, int airport) {
		if (airports[airport].kind == GestureRecognizer.SWAY_KIND) airportGates[airport][gate].setFrame((byte) 5, false);
		else if (airports[airport].kind == GestureRecognizer.OBSERVE_KIND) airportGates[airport][gate].setFrame((byte) 3, false);
		else airportGates[airport][gate].setFrame((byte) 1, false);
    }
    
    /**
     * No bounds check: indexes outside pathVisited throw ArrayIndexOutOfBoundsException.
     */
    public final void setPathVisited(int path, int point, boolean visited) {
    	pathVisited[path][point] = visited;
    }
    
    /**
     * The airport index is taken from column 0 of the airportIndex row for the given drop.
     */
    public final void selectAirport(int path, int drop) {
		currentAirport = screen.airportIndex[drop][0];
    }
    
    /**
     * Returns two arrow frames for a patrol airport from its 8-way direction and its code. Codes 6
     * and 7 swap the pair, as do 8 and 9; for example rotation 45 with code 8 gives {10, 6}. Other
     * codes leave both frames at 0.
     */
    private byte[] airportFrames(GestureRecognizer gesture) {
		byte code = gesture.code;
    	byte direction = angleToSlot(gesture.rotation);
		byte[] frames = new byte[2];
    	switch (direction)
    	{
    		case 0:
    			switch (code)
    			{
    				case 6:
    					frames[0] = 1; frames[1] = 13;	
    					break;
    				case 7:
    					frames[0] = 13; frames[1] = 1;	
    					break;
    				case 8:
    					frames[0] = 9; frames[1] = 5;	
    					break;
    				case 9:
    					frames[0] = 5; frames[1] = 9;
    					break;    					
    			}
    			break;
    		case 2:
    			switch (code)
    			{
    				case 6:
    					frames[0] = 0; frames[1] = 12;	
    					break;
    				case 7:
    					frames[0] = 12; frames[1] = 0;	
    					break;
    				case 8:
    					frames[0] = 8; frames[1] = 4;	
    					break;
    				case 9:
    					frames[0] = 4; frames[1] = 8;
    					break;
    			}    			
    			break;
    		case 4:
    			switch (code)
    			{
    				case 6:
    					frames[0] = 7; frames[1] = 11;	
    					break;
    				case 7:
    					frames[0] = 11; frames[1] = 7;	
    					break;
    				case 8:
    					frames[0] = 15; frames[1] = 3;	
    					break;
    				case 9:
    					frames[0] = 3; frames[1] = 15;
    					break;
    			}    			
    			break;
    		case 6:
    			switch (code)
    			{
    				case 6:
    					frames[0] = 6; frames[1] = 10;	
    					break;
    				case 7:
    					frames[0] = 10; frames[1] = 6;	
    					break;
    				case 8:
    					frames[0] = 14; frames[1] = 2;	
    					break;
    				case 9:
    					frames[0] = 2; frames[1] = 14;
    					break;
    			}
    			break;
    		case 8:
    			switch (code)
    			{
    				case 6:
    					frames[0] = 5; frames[1] = 9;	
    					break;
    				case 7:
    					frames[0] = 9; frames[1] = 5;	
    					break;
    				case 8:
    					frames[0] = 13; frames[1] = 1;	
    					break;
    				case 9:
    					frames[0] = 1; frames[1] = 13;
    					break;
    			}
    			break;
    		case 10:
    			switch (code)
    			{
    				case 6:
    					frames[0] = 4; frames[1] = 8;	
    					break;
    				case 7:
    					frames[0] = 8; frames[1] = 4;	
    					break;
    				case 8:
    					frames[0] = 12; frames[1] = 0;	
    					break;
    				case 9:
    					frames[0] = 0; frames[1] = 12;
    					break;
    			}    			
    			break;
    		case 12:
    			switch (code)
    			{
    				case 6:
    					frames[0] = 3; frames[1] = 15;	
    					break;
    				case 7:
    					frames[0] = 15; frames[1] = 3;	
    					break;
    				case 8:
    					frames[0] = 11; frames[1] = 7;	
    					break;
    				case 9:
    					frames[0] = 7; frames[1] = 11;
    					break;
    			}
    			break;
    		case 14:
    			switch (code)
    			{
    				case 6:
    					frames[0] = 2; frames[1] = 14;	
    					break;
    				case 7:
    					frames[0] = 14; frames[1] = 2;	
    					break;
    				case 8:
    					frames[0] = 10; frames[1] = 6;	
    					break;
    				case 9:
    					frames[0] = 6; frames[1] = 10;
    					break;
    			}
    			break;
    	}
    	return frames;    	
    	
    }
    
    // map an angle in degrees to one of eight even direction slots
	private byte angleToSlot(int rotation) {    	
        if (rotation < 0) return angleToSlot(rotation + 360);
        if (rotation >= 360) return angleToSlot(rotation - 360);
        if (rotation > 22 && rotation <= 66) return 14;
        if (rotation > 66 && rotation <= 112) return 12;
        if (rotation > 112 && rotation <= 157) return 10;
        if (rotation > 157 && rotation <= 202) return 8;
        if (rotation > 202 && rotation <= 247) return 6;
		if (rotation > 247 && rotation <= 292) return 4;
        if (rotation > 292 && rotation <= 337) return 2;
        return 0;
	}
    
    // pick the arrow direction frame for an airport
    private byte airportRotation(GestureRecognizer gesture) {
		byte code = gesture.code;
		int rotation = gesture.rotation;
		// Adding 180 with the angle's own sign keeps the sum within one wrap of the range
		// angleToCompassSlot handles; for example -170 becomes -350, which wraps to 10.
		int sign = rotation >= 0 ? 1 : -1;
    	if (code == 0) return angleToCompassSlot(rotation + sign*180);
    	else if (code == 1) return angleToCompassSlot(rotation);
    	else if (code == 6) return angleToCompassSlot(rotation + sign*180);
    	else if (code == 7) return angleToCompassSlot(rotation + sign*180);
    	else if (code == 8) return angleToCompassSlot(rotation);
    	else if (code == 9) return angleToCompassSlot(rotation);
    	else if (code == 2) return angleToCompassSlot(rotation + sign*180);
    	else if (code == 3) return angleToCompassSlot(rotation);
    	else if (code == 4) return angleToCompassSlot(rotation + 90);
    	else if (code == 5) return angleToCompassSlot(rotation - 90);
    	return 0;
    }
	
	// paint the airport overlays
    private void paintAirports(Graphics g) {
    	if (airports == null) return;
    	boolean drawn = false;
		// Index and airport advance together, so row i of gateSprites belongs to airport i.
		for (int index = 0, airport = 0; index < gateSprites.length; index++, airport++) {
			for (int gate = 0; gate < gateSprites[index].length; gate++) {				
				if (airports[airport].kind == GestureRecognizer.PATROL_KIND) {
					gateSprites[index][gate].posX = airports[airport].points[gate][0] - camera.offset(0);
					gateSprites[index][gate].posY = airports[airport].points[gate][2] - camera.offset(1);
				}
				else {
					// For airports other than patrol, each gate sprite sits at the airport's own
					// position and not at its points.
					gateSprites[index][0].posX = airports[airport].position[0] - camera.offset(0);
					gateSprites[index][0].posY = airports[airport].position[2] - camera.offset(1);
				}
				// A sprite is drawn only when it overlaps the screen rectangle widened by half its
				// own size.
				if (gateSprites[index][gate].overlaps(0, 0, loader.getWidth() + gateSprites[index][gate].width()/2, loader.getHeight() + gateSprites[index][gate].height()/2)) {
					sortedGates[index].update();
					gateSprites[index][gate].draw(g, (byte) 0);
				}
			}			
		}
    	// Direction markers go over the airport overlays, except when the current airport is the
    	// useless kind.
    	if (airports[currentAirport].kind != GestureRecognizer.USELESS_KIND) paintAirportMarkers(g);
		// Gates already set to an odd frame are drawn before the plane, so the plane always
		// appears over them.
		for (int index = 0; index < sortedGates.length; index++) {
			if (sortedGates[index].frame % 2 != 0) {
				sortedGates[index].posX = gatePositions[index][0] - camera.offset(0);
				sortedGates[index].posY = gatePositions[index][2] - camera.offset(1);
				sortedGates[index].update();
				sortedGates[index].draw(g, (byte) 0);
			}
		}
		// Even-frame gates are drawn in depth order. Those at or above the plane's depth go first,
		// then the first deeper gate triggers smoke and plane, so the plane is covered only by
		// gates nearer the bottom.
		for (int index = 0; index < sortedGates.length; index++) {
			sortedGates[index].posX = gatePositions[index][0] - camera.offset(0);
			sortedGates[index].posY = gatePositions[index][2] - camera.offset(1);
			if (sortedGates[index].frame % 2 == 0) {
				if (gatePositions[index][2] <= plane.position[2]) {
					sortedGates[index].update();
					sortedGates[index].draw(g, (byte) 0);
				} else if (drawn == false) {
					paintSmoke(g);				    
					plane.draw(g, camera.offset(0), camera.offset(1));
					drawn = true;
					sortedGates[index].update();
					sortedGates[index].draw(g, (byte) 0);
				} else {
					sortedGates[index].update();
					sortedGates[index].draw(g, (byte) 0);
				}
			}			
		}
		// If no even-frame gate lies deeper than the plane, the plane is drawn last, so it is
		// drawn exactly once per paint.
		if (drawn == false) {
			paintSmoke(g);				    
			plane.draw(g, camera.offset(0), camera.offset(1));
		}
    }
    
    // set the airport gate frame
    private void setGateFrame(Sprite gate, GestureRecognizer gesture) {
		byte kind = gesture.kind;
		int rotation = gesture.rotation;
    	if (kind == GestureRecognizer.CROSSROAD_KIND) {
    		if (angleToCompassSlot(rotation) == 4 || angleToCompassSlot(rotation) == 12 || angleToCompassSlot(rotation) == 8 || angleToCompassSlot(rotation) == 0) gate.setFrame((byte) 17, false);
    		else if (angleToCompassSlot(rotation) == 3 || angleToCompassSlot(rotation) == 11) gate.setFrame((byte) 21, false);
    		else if (angleToCompassSlot(rotation) == 1 || angleToCompassSlot(rotation) == 9) gate.setFrame((byte) 18, false);
    		else if (angleToCompassSlot(rotation) == 2 || angleToCompassSlot(rotation) == 10 || angleToCompassSlot(rotation) == 6 || angleToCompassSlot(rotation) == 14) gate.setFrame((byte) 19, false);
    		else if (angleToCompassSlot(rotation) == 7 || angleToCompassSlot(rotation) == 15) gate.setFrame((byte) 21, false);
    		else if (angleToCompassSlot(rotation) == 5 || angleToCompassSlot(rotation) == 13) gate.setFrame((byte) 18, false);
    	} else if (kind == GestureRecognizer.PATROL_KIND) {
    		if (angleToCompassSlot(rotation) == 4 || angleToCompassSlot(rotation) == 12 || angleToCompassSlot(rotation) == 8 || angleToCompassSlot(rotation) == 0) gate.setFrame((byte) 14, false);
    		else if (angleToCompassSlot(rotation) == 3 || angleToCompassSlot(rotation) == 11) gate.setFrame((byte) 20, false);
    		else if (angleToCompassSlot(rotation) == 1 || angleToCompassSlot(rotation) == 9) gate.setFrame((byte) 15, false);
    		else if (angleToCompassSlot(rotation) == 2 || angleToCompassSlot(rotation) == 10 || angleToCompassSlot(rotation) == 6 || angleToCompassSlot(rotation) == 14) gate.setFrame((byte) 16, false);
    		else if (angleToCompassSlot(rotation) == 7 || angleToCompassSlot(rotation) == 15) gate.setFrame((byte) 15, false);
    		else if (angleToCompassSlot(rotation) == 5 || angleToCompassSlot(rotation) == 13) gate.setFrame((byte) 20, false);
    	} else { 
    	    if (angleToCompassSlot(rotation) == 4 || angleToCompassSlot(rotation) == 12) gate.setFrame((byte) 10, false);
    	    else if (angleToCompassSlot(rotation) == 8 || angleToCompassSlot(rotation) == 0) gate.setFrame((byte) 6, false);
    	    else if (angleToCompassSlot(rotation) == 3 || angleToCompassSlot(rotation) == 11) gate.setFrame((byte) 9, false);
    	    else if (angleToCompassSlot(rotation) == 1 || angleToCompassSlot(rotation) == 9) gate.setFrame((byte) 7, false);
    		else if (angleToCompassSlot(rotation) == 6 || angleToCompassSlot(rotation) == 14) gate.setFrame((byte) 12, false);
    		else if (angleToCompassSlot(rotation) == 2 || angleToCompassSlot(rotation) == 10) gate.setFrame((byte) 8, false);
    		else if (angleToCompassSlot(rotation) == 7 || angleToCompassSlot(rotation) == 15) gate.setFrame((byte) 13, false);
    		else if (angleToCompassSlot(rotation) == 5 || angleToCompassSlot(rotation) == 13) gate.setFrame((byte) 11, false);
    	}
    }
    
    // map an angle in degrees to one of sixteen direction slots
    private byte angleToCompassSlot(int rotation) {
    	if (rotation > 180) rotation -= 360;
    	else if (rotation < -180) rotation += 360;
        if (rotation > -11 && rotation <= 11) return 0;
        if (rotation > 11 && rotation <= 33) return 15;
        if (rotation > 33 && rotation <= 55) return 14;
        if (rotation > 55 && rotation <= 77) return 13;
        if (rotation > 77 && rotation <= 103) return 12;
        if (rotation > 103 && rotation <= 125) return 11;
        if (rotation > 125 && rotation <= 147) return 10;
        if (rotation > 147 && rotation <= 169) return 9;
        if (rotation > 169 && rotation <= 191) return 8;
        if (rotation > -33 && rotation <= -11) return 1;
        if (rotation > -55 && rotation <= -33) return 2;
        if (rotation > -77 && rotation <= -55) return 3;
        if (rotation > -103 && rotation <= -77) return 4;
        if (rotation > -125 && rotation <= -103) return 5;
        if (rotation > -147 && rotation <= -125) return 6;
        if (rotation > -169 && rotation <= -147) return 7;
        if (rotation > -191 && rotation <= -169) return 8;
        return 0;
    }
    
	/**
	 * Returns a new array with each of the three coordinates divided by its scale, truncating
	 * toward zero; with every scale at 1 the values come back unchanged and the input is not
	 * modified.
	 */
	public final int[] scaleCoords(final int[] input) {
		return new int[] {input[0]/scale[0], input[1]/scale[1], input[2]/scale[2]};
	}	
}
