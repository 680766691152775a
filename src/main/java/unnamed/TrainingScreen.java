/*
 * Drives a top-down school map where the player walks between four locations and opens menus and
 * scrolling text dialogs there, on a 176-pixel-wide screen. A caller uses enter to load the map,
 * forwards key presses to handleKey and releaseKey, calls update each frame and paint to draw, and
 * reads resultCode to learn what the player chose. An integer mode steers each of those methods: 1
 * walking, 2 to 6 dialogs, 7 the pause menu, 8 to 11 the location menus, 0 inactive. Menus and
 * dialogs share the title and soft-label fields, so opening one replaces the other's labels.
 */
package unnamed;

import game.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrainingScreen {
	
    /**
     * Taken once from MainCanvas when the instance is built; used to measure the caption and to
     * draw every menu, dialog and label.
     */
    private Font font = MainCanvas.font;

    // current screen mode  (0..11)
    int mode;
    
    // dialog state flags
    private boolean menuOpen = true;
    /**
     * Set by a first confirming press on a save/quit item or the Reset dialog. While it is set,
     * drawLabels shows the confirm hint and a second press acts. Navigation keys clear it.
     */
    private boolean confirmPending;

    // per-area "already competed this week" flags
    boolean[] done;

    // result code for external caller
    int resultCode;
    
    // map resources loaded
    private boolean loaded = false;

    // male/female
    private boolean male = false;
    
    // facing direction for player (1=up,2=left,5=right,6=down)
    private int selectedDir;
    /**
     * Set by any key in walking mode and cleared on release, so update steps the player only while
     * a key is held.
     */
    private boolean moved = false;
    /**
     * Set when the pressed key matches the current facing. It lets update take a step even after
     * moved is cleared, and update resets it only after an unblocked step.
     */
    private boolean confirmed = false;

    // image resources
    private Image background;
    
    // UI/content strings
    private String title;
    private String caption;
    private String[] locations;
    
    // labels & buttons
    private String statusLabel;
    private String instructionsLabel;
    private String saveQuitLabel;
    private String saveExitLabel;
    private String okLabel;
    private String selectLabel;
    private String backLabel;
    private String confirmHint;
    private String resumeLabel;
    private String leftSoftLabel;
    private String rightSoftLabel;
    private String centerLabel;
    
    // menu and dialog widgets
    private SelectionArea menu;
    private ScrollArea dialog;
    private String menuTitle;
    
    // last selected menu index
    private int lastAction;

    // icon position
    private Image icon;
    private int iconX;
    private int captionX;

    // sprites
    private AnimatedSprite player;
    private AnimatedSprite menuArrows;
    private AnimatedSprite dialogArrows;
    
    // animation frames
    private int[] maleSequence;
    private int[] femaleSequence;
    /**
     * Next walk frame index; it cycles through 0..frameCount-1 while the player moves.
     */
    private int frameCursor;
    /**
     * Sequence index shown while standing, which is the last one.
     */
    private int restFrame;
    /**
     * Sequence length minus one; the walk cycle uses only the indices below it.
     */
    private int frameCount;
    /**
     * Counts update ticks modulo 4, so the walk frame changes once every four 2-pixel steps.
     */
    private int stepCounter;
    
    // player position
    private int posX = 81;
    /**
     * The start spot (81,14) lies inside the dormitory zone tested by selectLocation.
     */
    private int posY = 14;

    // bouncing indicator
    private int bobDirection = 1;
    /**
     * Swings between 0 and 8; paint adds it to the arrow positions.
     */
    private int bobOffset;

    // status text shown by showStatus()
    String dialogText;

    // resource and record keys
    private String instructionsKey;
    /**
     * Record names under which saveFlags stores done[0], done[1] and done[2] in that order.
     */
    String recordKey1;
    String recordKey2;
    String recordKey3;
    private String arrowsSpriteName;
    private String layoutName;

    public TrainingScreen(String caption, boolean male, Image icon) {
        this.male = male;
        this.caption = caption;
        this.icon = icon;
        
        if(this.icon != null && this.caption != null) {
            // Centres the icon, a 5-pixel gap and the caption on the 176-pixel width. A 20-pixel
            // icon and a 60-pixel caption give iconX (176-85)/2 = 45 and captionX 45+20+5 = 70. If
            // either is null, both positions stay 0.
            iconX = (176 - (this.icon.getWidth() + 5 + this.font.stringWidth(this.caption))) / 2;
            captionX = iconX + this.icon.getWidth() + 5;
        }
        
        // One flag per competition area: 0 gym, 1 recording studio, 2 dance studio, matching modes
        // 9, 10 and 11. This class only ever sets them to true.
        done = new boolean[3];

        // Walk sequences for the side-facing sprites. Index 0 keeps its default 0, so the male
        // sequence is 0,1,2,1,3 and the female one 0,2,1,2,2.
        this.maleSequence = new int[5];
        maleSequence[1] = 1;
        maleSequence[2] = 2;
        maleSequence[3] = 1;
        maleSequence[4] = 3;
        
        this.femaleSequence = new int[5];
        femaleSequence[1] = 2;
        femaleSequence[2] = 1;
        femaleSequence[3] = 2;
        femaleSequence[4] = 2;
        
        
        this.okLabel = "Ok";
        this.selectLabel = "Select";
        this.backLabel = "Back";
        this.confirmHint = "Hit FIRE to Confirm";
        this.resumeLabel = "Resume";
        
        // The index order fixes which name each location menu gets in selectLocation.
        locations = new String[4];
        locations[0] = "DORMITORY";
        locations[1] = "GYM";
        locations[2] = "RECORDING STUDIO";
        locations[3] = "DANCE STUDIO";
        this.statusLabel = "Status";
        this.instructionsLabel = "Instructions";
        String saveAnd = "Save and ";
        this.saveQuitLabel = new StringBuffer(String.valueOf(saveAnd)).append("Quit").toString();
        this.saveExitLabel = new StringBuffer(String.valueOf(saveAnd)).append("Exit").toString();
        this.instructionsKey = "INSTRUCTIONS_TEXT";
        this.recordKey1 = "RMSKDSM1";
        this.recordKey2 = "RMSKDSM2";
        this.recordKey3 = "RMSKDSM3";
        this.arrowsSpriteName = "arrows";
        this.layoutName = "layout";
    }
    
    // load/enable
    public final void enter() {
        // Runs once per load; further calls do nothing until deallocate.
        if(!loaded) {
            // Requests a collection before the full-screen background image is loaded.
            System.gc();
            background = ResourceUtils.getImage(layoutName);
            // The player starts facing down at the spawn spot. menuOpen keeps its value, so
            // standing on the spawn spot does not open the dormitory menu until the player has
            // left every location zone.
            selectedDir = 6;
            initPlayer(6);
            moved = false;
            confirmed = false;
            player.setAlignedPosition(posX, posY, 20);
            stepCounter = 0;
            loaded = true;
            // Walking mode; from the next frame update calls selectLocation.
            mode = 1;
        }
    }

    // unload/disable
    public final void deallocate() {
        // Drops the menu, dialog, sprite and image references so they can be collected. Mode 0
        // then makes update and paint skip all mode-specific work.
        if(loaded) {
            closeMenu();
            closeDialog();
            player = null;
            background = null;
            loaded = false;
            mode = 0;
        }
    }

    // initialize player sprite by direction
    private void initPlayer(int direction) {
        // Builds a sprite only when player is null; callers null it first to change the facing.
        if(player == null) {
            // Direction codes are MIDP game actions: 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN. Any other
            // value falls to the down-facing sprite.
            switch(direction) {
                case 2: // left
                    player = createSprite("leftmale", "leftfemale", 4, 3);
                    player.setFrameSequence(male ? maleSequence : femaleSequence);
                    break;
                case 5: // right
                    player = createSprite("rightmale", "rightfemale", 4, 3);
                    player.setFrameSequence(male ? maleSequence : femaleSequence);
                    break;
                case 1: // up
                    player = createSprite("backwardmale", "backwardfemale", 3, 3);
                    break;
                default: // down
                    player = createSprite("forwardmale", "forwardfemale", 3, 3);
                    break;
            }
            // The last sequence index is the standing pose, and walking cycles through the indices
            // before it. With a five-entry side sequence, frameCount and restFrame are 4 and the
            // cursor starts at 3, so the first advance wraps to 0.
            frameCount = player.getFrameSequenceLength() - 1;
            restFrame = frameCount;
            frameCursor = frameCount - 1;
            player.setFrame(restFrame);
        }
    }

    // hides the player; the argument is not used
    public final void setPlayerVisible(boolean visible) {
        player.visible = false;
    }

    // convenience factory
    private AnimatedSprite createSprite(String maleName, String femaleName, int frames, int columns) {
        return male ? new AnimatedSprite(maleName, frames, 1)
                    : new AnimatedSprite(femaleName, 3, 1);
    }
    
    public final void saveFlags() {
        // Each flag is stored in its own record as a one-character string, "1" or "0".
        ResourceUtils.saveRecord(recordKey1, (done[0] ? "1" : "0").getBytes());
        ResourceUtils.saveRecord(recordKey2, (done[1] ? "1" : "0").getBytes());
        ResourceUtils.saveRecord(recordKey3, (done[2] ? "1" : "0").getBytes());
    }
    
    // open the menu for a location mode (8..11)
    private void openMenu(String title, int mode) {
        // menuOpen works as a latch. While it is set this call does nothing, so the same location
        // menu is not rebuilt on every frame the player stands in a zone. selectLocation clears it
        // once the player is outside every zone.
        if(!menuOpen) {
            // Only location modes are accepted; the pause menu is built by openPauseMenu.
            if(mode != 8 && mode != 9 && mode != 10 && mode != 11) return;
            
            if(menuArrows == null) {
                menuArrows = new AnimatedSprite(arrowsSpriteName, 2, 1);
            }
            
            // A new menu is built on each call, so the selection starts fresh unless a caller
            // restores it with setSelectedIndex.
            menu = MainCanvas.createMenu(88, 133, 17, 0xFFCC00, font);
            
            // The dormitory gets seven items, indices 0 to 6 as handled in handleKey. The three
            // competition areas get Training, Performance Night and Back, indices 0 to 2.
            if(mode == 8) {
                menu.append(statusLabel);
                menu.append(instructionsLabel);
                menu.append(MainCanvas.getControlsLabel());
                // The label is read from the sound setting at the moment the menu is built.
                String sound = ResourceUtils.isSoundEnabled() ? "Sound: On" : "Sound: Off";
                menu.append(sound);
                menu.append(saveQuitLabel);
                menu.append(saveExitLabel);
            } else {
                menu.append("Training");
                menu.append("Performance Night");
            }
            
            menu.append(backLabel);
            this.title = title;
            menuTitle = "Game Menu";
            centerLabel = confirmHint;
            leftSoftLabel = selectLabel;
            rightSoftLabel = backLabel;
            // A new menu starts with no confirmation pending and no result for the caller.
            confirmPending = false;
            resultCode = 0;
            menuOpen = true;
            this.mode = mode;
        }
    }
    
    // public API: open the pause menu
    public final void openPauseMenu() {
        // Unlike openMenu, this has no latch: every call builds a fresh menu, whatever menuOpen
        // holds.
        if(menuArrows == null) {
            menuArrows = new AnimatedSprite(arrowsSpriteName, 2, 1);
        }
        
        menu = MainCanvas.createMenu(88, 133, 17, 0xFFCC00, font);
        // Five items, indices 0 to 4 as handled under mode 7 in handleKey.
        menu.append(resumeLabel);
        menu.append(MainCanvas.getControlsLabel());
        String sound = ResourceUtils.isSoundEnabled() ? "Sound: On" : "Sound: Off";
        menu.append(sound);
        menu.append(saveQuitLabel);
        menu.append(saveExitLabel);
        
        // An empty title keeps paint's drawString valid, because paint draws title in every menu
        // mode.
        title = "";
        menuTitle = "Pause Menu";
        centerLabel = confirmHint;
        leftSoftLabel = selectLabel;
        rightSoftLabel = resumeLabel;
        confirmPending = false;
        resultCode = 0;
        menuOpen = true;
        mode = 7;
    }
    
    // close menu resources
    private void closeMenu() {
        // Clears references only; callers set the next mode themselves. menuOpen is left as it is,
        // so a location menu stays latched until the player leaves its zone.
        title = null;
        menuTitle = null;
        menu = null;
        if(menuArrows != null) menuArrows = null;
        centerLabel = null;
        leftSoftLabel = null;
        rightSoftLabel = null;
    }
    
    // public API: show instructions dialog (from menu)
    public final void showInstructions() {
        // Every dialog builder uses a 108 x 120 scroll area at (30,42), inside the panel that
        // drawFrame paints.
        if(dialogArrows == null) dialogArrows = new AnimatedSprite(arrowsSpriteName, 1, 2);
        dialog = new ScrollArea(108, 120);
        dialog.setAlignedPosition(30, 42, 20);
        dialog.setAlignment(20);
        dialog.setTextColor(0xFFCC00, false);
        dialog.setFont(font);
        dialog.setText(ResourceUtils.getString(instructionsKey));
        title = instructionsLabel;
        centerLabel = null;
        leftSoftLabel = null;
        rightSoftLabel = backLabel;
        // scope depends on mode
        mode = (mode == 8) ? 3 : 5;
    }
    
    // public API: show the status text
    public final void showStatus() {
        if(dialogArrows == null) dialogArrows = new AnimatedSprite(arrowsSpriteName, 1, 2);
        dialog = new ScrollArea(108, 120);
        dialog.setAlignedPosition(30, 42, 20);
        dialog.setAlignment(20);
        dialog.setTextColor(0xFFCC00, false);
        dialog.setFont(font);
        dialog.setText(dialogText);
        title = statusLabel;
        centerLabel = null;
        // The mode decides where closing leads: mode 2 reopens the dormitory menu and mode 5
        // returns to the map.
        if(mode == 8) {
            // opened from the dormitory menu: offer back
            leftSoftLabel = null;
            rightSoftLabel = backLabel;
            mode = 2;
        } else {
            // otherwise: show ok
            leftSoftLabel = okLabel;
            rightSoftLabel = null;
            mode = 5;
        }
    }
    
    // tells the player this area was already used this week
    private void showAlreadyCompeted() {
        if(dialogArrows == null) dialogArrows = new AnimatedSprite(arrowsSpriteName, 1, 2);
        dialog = new ScrollArea(108, 120);
        dialog.setAlignedPosition(30, 42, 20);
        dialog.setAlignment(20);
        dialog.setTextColor(0xFFCC00, false);
        dialog.setFont(font);
        dialog.setText("\nYou have already competed in this area for this week.");
        title = "Headmaster";
        leftSoftLabel = null;
        rightSoftLabel = backLabel;
        // Mode 4 makes closing reopen the current area's menu, with Performance Night highlighted
        // again through lastAction.
        mode = 4;
    }
    
    /**
     * Shows a dialog with caller-supplied text, and buttons picks the soft labels. A value of 1
     * gives Ok on the left and any other value gives Back on the right. A value of 3 also puts
     * Reset on the left and arms the two-press confirmation under mode 6. Every other value ends
     * in mode 5, whose close returns to the map, or to mode 0 when nothing is loaded.
     */
    public final void showDialog(String title, String text, int alignment, int buttons) {
        if(dialogArrows == null) dialogArrows = new AnimatedSprite(arrowsSpriteName, 1, 2);
        dialog = new ScrollArea(108, 120);
        dialog.setAlignedPosition(30, 42, 20);
        // The alignment is passed straight through, while the other builders fix it at 20.
        dialog.setAlignment(alignment);
        dialog.setTextColor(0xFFCC00, false);
        dialog.setFont(font);
        dialog.setText(text);
        this.title = title;
        confirmPending = false;
        resultCode = 0;
        centerLabel = null;
        leftSoftLabel = null;
        rightSoftLabel = null;
        if(buttons == 1) {
            leftSoftLabel = this.okLabel;
        } else {
            rightSoftLabel = backLabel;
        }

        if(buttons == 3) {
            centerLabel = confirmHint;
            leftSoftLabel = "Reset";
            mode = 6;
        } else {
            mode = 5;
        }
    }
    
    // close dialog resources
    private void closeDialog() {
        // Like closeMenu, this leaves mode untouched.
        if(dialogArrows != null) dialogArrows = null;
        title = null;
        dialog = null;
        centerLabel = null;
        leftSoftLabel = null;
        rightSoftLabel = null;
    }
    
    // public API: handle game key state, navigation, select or back
    public final synchronized void handleKey(int state, int key) {
        // state is a bit set tested with ResourceUtils.hasFlag, and key is a MIDP game action. In
        // menus, flag 1 goes back and flag 4 or FIRE selects; in dialogs, any of the three closes.
        // The method shares the instance lock with update and releaseKey, so they never see a mode
        // change half done.
        switch(mode) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if(ResourceUtils.hasFlag(state, 1) || ResourceUtils.hasFlag(state, 4) || key == Canvas.FIRE) {
                    // The Reset dialog needs two presses. Flag 4 arms it, then flag 4 or FIRE sets
                    // resultCode 3; flag 1 while armed only disarms. When unarmed, flag 1 or FIRE
                    // closes it like an ordinary dialog.
                    if(mode == 6) {
                        if(ResourceUtils.hasFlag(state, 4) && !confirmPending) {
                            confirmPending = true;
                            return;
                        }
                        
                        if(confirmPending && (ResourceUtils.hasFlag(state, 4) || key == Canvas.FIRE)) {
                            closeDialog();
                            resultCode = 3;
                            return;
                        }
                        
                        if(confirmPending) {
                            confirmPending = false;
                            return;
                        }
                    }
                    
                    closeDialog();
                    // Modes 2 to 4 were opened from a location menu. With the latch cleared,
                    // selectLocation rebuilds that menu from the player's unchanged position and
                    // the earlier choice is highlighted again. Closing the already-competed notice
                    // in the gym, for example, reopens the gym menu on Performance Night.
                    if(mode != 5 && mode != 6) {
                        menuOpen = false;
                        selectLocation();
                        menu.setSelectedIndex(lastAction);
                    } else {
                        // Dialogs shown over the loaded map return to walking with resultCode 4;
                        // otherwise the mode becomes 0 with resultCode 5.
                        if(loaded) {
                            mode = 1;
                            moved = false;
                            resultCode = 4;
                        } else {
                            mode = 0;
                            resultCode = 5;
                        }
                    }
                    return;
                }
                
                // Scrolling starts at once with autoScrolling set, and update then moves
                // scrollOffset by direction times step. Up adds 4, moving the offset toward 0, the
                // top of the text.
                if(key == Canvas.UP) {
                    confirmPending = false;
                    if(dialog.scrollable) {
                        dialog.scrollDirection = 1;
                        dialog.scrollStep = 4;
                        dialog.autoScrolling = true;
                    }
                } else if(key == Canvas.DOWN) {
                    confirmPending = false;
                    if(dialog.scrollable) {
                        dialog.scrollDirection = -1;
                        dialog.scrollStep = 4;
                        dialog.autoScrolling = true;
                    }
                }
                break;
                
            case 7:
                // Flag 1 leaves the pause menu the same way Resume does.
                if(ResourceUtils.hasFlag(state, 1)) {
                    closeMenu();
                    mode = 0;
                    resultCode = 5;
                    return;
                }
                
                if(ResourceUtils.hasFlag(state, 4) || key == Canvas.FIRE) {
                    switch(menu.selectedIndex) {
                        case 0: // resume
                            closeMenu();
                            mode = 0;
                            resultCode = 5;
                            break;
                        case 1: // toggle controls
                            MainCanvas.toggleControls(menu);
                            break;
                        case 2:
                            MainCanvas.toggleSound(menu);
                            break;
                        // Save and Quit and Save and Exit each need two presses in a row; the
                        // first only shows the confirm hint.
                        case 3:
                            if(confirmPending) resultCode = 3;
                            else confirmPending = true;
                            break;
                        case 4:
                            if(confirmPending) GameMidlet.exit();
                            else confirmPending = true;
                            break;
                    }
                    return;
                }
                
                // Any other key cancels a pending confirmation before moving the selection. LEFT
                // and RIGHT step the menu, matching the arrows paint draws on either side of it.
                confirmPending = false;
                if(key == Canvas.LEFT) menu.selectPrevious();
                else if(key == Canvas.RIGHT) menu.selectNext();
                break;
                
            case 1:
                // Flag 4 puts the player back on the spawn spot facing up and clears the latch, so
                // selectLocation opens the dormitory menu at once.
                if(ResourceUtils.hasFlag(state, 4)) {
                    player = null;
                    initPlayer(1);
                    posX = 81;
                    posY = 14;
                    player.setAlignedPosition(posX, posY, 20);
                    selectedDir = 1;
                    menuOpen = false;
                    selectLocation();
                } else if(key != selectedDir) {
                    player = null;
                    initPlayer(key);
                    player.setAlignedPosition(posX, posY, 20);
                    selectedDir = key;
                    stepCounter = 0;
                } else {
                    // The same direction again sets confirmed, which lets update take a step even
                    // if the key is released first.
                    confirmed = true;
                }
                moved = true;
                return;
                
            case 8:
            case 9:
            case 10:
            case 11:
                // Flag 1 or Back returns to walking. The latch stays set, so the menu reopens only
                // after the player walks out of the zone and back in.
                if(ResourceUtils.hasFlag(state, 1)) {
                    closeMenu();
                    mode = 1;
                    moved = false;
                    return;
                }
                
                if(ResourceUtils.hasFlag(state, 4) || key == Canvas.FIRE) {
                    // Remembered so that a dialog opened from this menu can restore the highlight
                    // when it closes.
                    lastAction = menu.selectedIndex;
                    switch(mode) {
                        case 8: // dormitory menu
                            switch(menu.selectedIndex) {
                                case 0: // status (dialog)
                                    showStatus();
                                    return;
                                case 1: // instructions (dialog)
                                    showInstructions();
                                    return;
                                case 2: // toggle controls
                                    MainCanvas.toggleControls(menu);
                                    return;
                                case 3: // toggle sound
                                    MainCanvas.toggleSound(menu);
                                    return;
                                case 4: // save and quit
                                    if(confirmPending) resultCode = 3;
                                    else confirmPending = true;
                                    return;
                                case 5: // save and exit
                                    if(confirmPending) GameMidlet.exit();
                                    else confirmPending = true;
                                    return;
                                case 6: // back to the map
                                    closeMenu();
                                    mode = 1;
                                    moved = false;
                                    return;
                            }
                            break;
                        case 9: // gym
                        case 10: // recording studio
                        case 11: // dance studio
                            switch(menu.selectedIndex) {
                                case 0: // training
                                    // resultCode 1 is left for the caller; the mode and menu stay
                                    // as they are.
                                    resultCode = 1;
                                    return;
                                case 1: // performance night, once per area and week
                                    switch(mode) {
                                        case 9:
                                            // The first pick marks the area done and sets
                                            // resultCode 2; each later pick shows the
                                            // already-competed notice instead.
                                            if(done[0]) {
                                                showAlreadyCompeted();
                                            } else {
                                                done[0] = true;
                                                resultCode = 2;
                                            }
                                            return;
                                        case 10:
                                            if(done[1]) {
                                                showAlreadyCompeted();
                                            } else {
                                                done[1] = true;
                                                resultCode = 2;
                                            }
                                            return;
                                        case 11:
                                            if(done[2]) {
                                                showAlreadyCompeted();
                                            } else {
                                                done[2] = true;
                                                resultCode = 2;
                                            }
                                            return;
                                    }
                                    break;
                                case 2: // back to the map
                                    closeMenu();
                                    mode = 1;
                                    moved = false;
                                    return;
                            }
                    }
                } else {
                    confirmPending = false;
                    if(key == Canvas.LEFT) {
                        menu.selectPrevious();
                    } else if(key == Canvas.RIGHT) {
                        menu.selectNext();
                    }
                }
                break;
        }
        
    }
    
    // public API: call on key release (stop scrolling)
    public final synchronized void releaseKey() {
        // In walking mode, release stops further steps, apart from one already confirmed. In a
        // dialog it turns scrolling downward at step 2 and leaves autoScrolling as it was.
        switch(mode) {
            case 1:
                moved = false;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if(dialog != null && dialog.scrollable) {
                    dialog.scrollDirection = -1;
                    dialog.scrollStep = 2;
                }
                break;
        }
    }
    
    // public API: per-frame update
    public final synchronized void update() {
        // Called once per frame. Walking mode first checks for a location zone, then moves and
        // animates the player; every menu and dialog mode keeps the bouncing arrows moving.
        switch(mode) {
            case 1:
                // May switch mode to 8..11 in mid-frame; the rest of this case still runs on the
                // current values.
                selectLocation();
                if(moved || confirmed) {
                    boolean animatePlayer = false;
                    switch(selectedDir) {
                        case 1: // up
                            // Each tick moves 2 pixels. The move helpers clip against walls and
                            // report whether the step was unobstructed.
                            animatePlayer = moveY(-2);
                            break;
                        case 2: // left
                            animatePlayer = moveX(-2);
                            break;
                        case 5: // right
                            animatePlayer = moveX(2);
                            break;
                        case 6: // down
                            animatePlayer = moveY(2);
                            break;
                    }
                    
                    player.setAlignedPosition(posX, posY, 20);
                    if(animatePlayer) {
                        // The frame changes on every fourth unobstructed tick: stepCounter runs
                        // 1,2,3,0 and the change happens at 1. With frameCount 4 the cursor goes 3
                        // to 0, then 1, 2, 3, 0 again.
                        stepCounter = ++stepCounter % 4;
                        if(stepCounter == 1) {
                            frameCursor = ++frameCursor % frameCount;
                            player.setFrame(frameCursor);
                        }
                        // A confirmed single step is used up only when it actually moved.
                        confirmed = false;
                        break;
                    } 
                }
                // standing still: show the rest frame
                frameCursor = frameCount - 1;
                player.setFrame(restFrame);
                break;
                
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if(dialog != null && dialog.scrollable) {
                    long now = System.currentTimeMillis();
                    // Auto-scroll begins autoScrollDelay ms after the first tick that finds
                    // lastScrollTime unset (-1). Once running, the offset moves every
                    // autoScrollInterval ms and is clamped to scrollMin..0. For example, offset
                    // -10 with direction -1, step 4 and scrollMin -12 gives -14, which is clamped
                    // to -12.
                    if(!dialog.autoScrolling) {
                        // start scrolling once the key has been held long enough
                        if(dialog.lastScrollTime != -1L) {
                            if(now - dialog.lastScrollTime > dialog.autoScrollDelay) {
                                dialog.autoScrolling = true;
                            }
                        } else {
                            dialog.lastScrollTime = now;
                        }
                    } else if(now - dialog.lastScrollTime > dialog.autoScrollInterval) {
                        dialog.scrollOffset += dialog.scrollDirection * dialog.scrollStep;
                        if(dialog.scrollOffset > 0) {
                            dialog.scrollOffset = 0;
                        }
                        if(dialog.scrollOffset < dialog.scrollMin) {
                            dialog.scrollOffset = dialog.scrollMin;
                        }
                        dialog.lastScrollTime = now;
                    }
                }
                
                updateBob();
                break;
                
            case 7:
                // keep updating bob for bouncing indicators
                updateBob();
                break;
                
            case 8:
            case 9:
            case 10:
            case 11:
                updateBob();
                break;
        }
    }
    
    // opens the menu of the location the player stands on, if any
    private void selectLocation() {
        // A point fails this test, and opens the dormitory menu, when x is 71..90 with y below 19,
        // or when it is the spawn spot (81,14). A point such as (80,20) passes and goes on to the
        // other zones.
        if((posX <= 70 || posX >= 91 || posY >= 19) && (posX != 81 || posY != 14)) {
            // Gym: x below 6 and y 87..109. Recording studio: x 101..124 and y above 171. Dance
            // studio: x above 152 and y 43..70.
            if(posX < 6 && posY > 86 && posY < 110) {
                openMenu(locations[1], 9); // gym
            } else if(posX > 100 && posX < 125 && posY > 171) {
                openMenu(locations[2], 10); // recording
            } else if(posX > 152 && posY > 42 && posY < 71) {
                openMenu(locations[3], 11); // dance
            } else {
                // Outside every zone the latch is cleared, so entering a zone afterwards opens its
                // menu once.
                menuOpen = false;
            }
        } else {
            openMenu(locations[0], 8); // dormitory
        }
        
    }
    
    // attempt to move horizontally, returns true if nothing was in the way
    private boolean moveX(int dx) {
        // Walls are tested in order and only the first match applies, and the screen edges clamp x
        // to 2..156. For a block with two sides, x stops at the edge the player approached, so
        // moving right stops at the left edge. For example, posX 18, posY 40 and dx 2 give 20,
        // inside the block 20..61 for y 30..59, so x becomes 19 and false is returned.
        int newX = posX + dx;
        boolean clear = false;
        
        if(newX < 2) {
            newX = 2;
        } else if(newX > 156) {
            newX = 156;
        } else if(newX < 45 && posY < 22) {
            newX = 45;
        } else if(newX < 17 && posY < 87) {
            newX = 17;
        } else if(newX < 14 && posY > 109 && posY < 142) {
            newX = 14;
        } else if(newX > 32 && newX < 101 && posY > 154) {
            newX = posX < newX ? 32 : 101;
        } else if(newX > 124 && newX < 154 && posY > 154) {
            newX = posX < newX ? 124 : 154;
        } else if(newX > 130 && posY > 70 && posY < 137) {
            newX = 130;
        } else if(newX > 142 && posY < 43) {
            newX = 142;
        } else if(newX > 107 && posY < 20) {
            newX = 107;
        } else if(newX > 19 && newX < 62 && posY > 29 && posY < 60) {
            newX = posX < newX ? 19 : 62;
        } else if(newX > 54 && newX < 116 && posY > 67 && posY < 107) {
            newX = posX < newX ? 54 : 116;
        } else if(newX > 37 && newX < 120 && posY > 107 && posY < 135) {
            newX = posX < newX ? 37 : 120;
        } else {
            // Only a move that hits no rule counts as clear; a move clamped at the screen edge
            // also returns false.
            clear = true;
        }
        
        posX = newX;
        return clear;
    }
    
    // attempt to move vertically, returns true if nothing was in the way
    private boolean moveY(int dy) {
        // Mirrors moveX for the same blocks seen from above and below, with y clamped to 12..175.
        // For example, posY 28, posX 40 and dy 2 give 30, inside rows 30..59 for x 20..61, so y
        // snaps back to 29.
        int newY = posY + dy;
        boolean clear = false;
        
        if(newY < 12) {
            newY = 12;
        } else if(newY > 175) {
            newY = 175;
        } else if(newY < 22 && posX < 45) {
            newY = 22;
        } else if(newY < 87 && posX < 17) {
            newY = 87;
        } else if(newY > 109 && newY < 142 && posX < 14) {
            newY = posY < newY ? 109 : 142;
        } else if(newY > 154 && posX > 32 && posX < 101) {
            newY = 154;
        } else if(newY > 154 && posX > 124 && posX < 154) {
            newY = 154;
        } else if(newY > 70 && newY < 137 && posX > 130) {
            newY = posY < newY ? 70 : 137;
        } else if(newY < 43 && posX > 142) {
            newY = 43;
        } else if(newY < 20 && posX > 107) {
            newY = 20;
        } else if(newY > 29 && newY < 60 && posX > 19 && posX < 62) {
            newY = posY < newY ? 29 : 60;
        } else if(newY > 67 && newY < 107 && posX > 54 && posX < 116) {
            newY = posY < newY ? 67 : 107;
        } else if(newY > 107 && newY < 135 && posX > 37 && posX < 120) {
            newY = posY < newY ? 107 : 135;
        } else {
            clear = true;
        }
        
        posY = newY;
        return clear;
    }
    
    // small bouncing animation
    private void updateBob() {
        // Reverses at 0 and 8, so the offset sweeps 0..8 and back. Starting from 0 with direction
        // 1, the first call flips to -1 and the clamp below turns -1 into 1, giving the values 1,
        // 0, 1, 2 up to 8, then 7 and so on.
        if(bobOffset == 0 || bobOffset == 8) {
            bobDirection = -bobDirection;
        }
        
        bobOffset += bobDirection;
        if(bobOffset < 0) bobOffset = 1;
        if(bobOffset > 8) bobOffset = 7;
    }
    
    // main paint routine (draws background, menu / dialog)
    public final void paint(Graphics graphics) {
        
        // The map and player are drawn under every overlay, but only while loaded. The overlay is
        // chosen by mode, and modes 0 and 1 draw none.
        if(loaded) {
            graphics.drawImage(background, 0, 0, 20);
            player.paint(graphics);
        }
        
        switch(mode) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                
                drawFrame(graphics);
                graphics.setFont(font);
                graphics.setColor(0xFFCC00);
                // Anchor 17 is TOP with HCENTER, and x 88 is the middle of the 176-pixel width.
                graphics.drawString(title, 88, 29, 17);
                graphics.drawString(menuTitle, 88, 114, 17);
                
                if(icon != null) {
                    graphics.drawImage(icon, iconX, 54, 20);
                    graphics.setFont(font);
                    graphics.setColor(0xFFCC00);
                    graphics.drawString(caption, captionX, 67, 20);
                }
                
                menu.paint(graphics);
                
                // draw bouncing left arrow
                menuArrows.setFrame(0);
                menuArrows.setAlignedPosition(46 - bobOffset, 115, 20);
                menuArrows.paint(graphics);
                
                // draw bouncing right arrow
                menuArrows.setFrame(1);
                menuArrows.setAlignedPosition(125 + bobOffset, 115, 20);
                menuArrows.paint(graphics);
                
                drawLabels(graphics);
                break;
                
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                drawFrame(graphics);
                graphics.setFont(font);
                graphics.setColor(0xFFCC00);
                graphics.drawString(title, 88, 29, 17);
                dialog.paint(graphics);
                
                // The up arrow shows once the text has scrolled down (offset below 0), and the
                // down arrow while text remains below (offset above scrollMin); both bob
                // vertically.
                if(dialog.scrollOffset < 0) {
                    dialogArrows.setFrame(0);
                    dialogArrows.setAlignedPosition(140, 43 + bobOffset, 20);
                    dialogArrows.paint(graphics);
                }
                
                if(dialog.scrollOffset > dialog.scrollMin) {
                    dialogArrows.setFrame(1);
                    dialogArrows.setAlignedPosition(140, 158 - bobOffset, 20);
                    dialogArrows.paint(graphics);
                }
                
                drawLabels(graphics);
                break;
        }
    }
    
    /**
     * Rounded panel in purple with a yellow border, drawn behind every menu and dialog.
     */
    private static void drawFrame(Graphics graphics) {
        graphics.setColor(0x662299);
        graphics.fillRoundRect(25, 25, 125, 157, 20, 20);
        graphics.setColor(0xFFCC00);
        graphics.drawRoundRect(25, 25, 125, 157, 20, 20);
    }
    
    private void drawLabels(Graphics graphics) {
        graphics.setFont(font);
        graphics.setColor(0xFFCC00);
        
        // While a confirmation is pending, the centre hint replaces both soft labels. After one
        // press on Save and Quit, for example, only the confirm hint is shown.
        if(confirmPending && centerLabel != null) {
            graphics.drawString(centerLabel, 88, 180, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            if(leftSoftLabel != null) graphics.drawString(leftSoftLabel, 32, 180, Graphics.BOTTOM | Graphics.LEFT);
            if(rightSoftLabel != null) graphics.drawString(rightSoftLabel, 144, 180, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
