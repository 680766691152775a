/*
 * Runs the whole game screen. One thread runs run(), which advances the state named by `mode`,
 * repaints and then paces itself, while onKeyPressed and onKeyReleased react to keys and change
 * `mode` as screens open and close. Play moves from loading and splash to the main menu, then
 * through the setup screen into a weekly cycle: a status dialogue starts one of three minigames,
 * their results go into `scores`, and the player's total is compared with four computer scholars.
 * Scores, ranking, high score lists, the saved-game flag, controls and sound are written with
 * ResourceUtils.saveRecord and read back with ResourceUtils.getString. Slow transitions are
 * wrapped in beginLoading and endLoading, which paint a waiting screen and block keys while screen
 * objects are created or released.
 */
package unnamed;

import game.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is its own game-loop body: showNotify starts a thread on it and hideNotify ends the
 * loop by clearing running.
 */
public final class MainCanvas extends BaseCanvas implements Runnable {
    /**
     * Fixed logical screen size passed to BaseCanvas. Every drawing coordinate below assumes 176
     * by 208, and CENTER_X is half the width.
     */
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 208;
    public static final int CENTER_X = 88;

    /**
     * Values of `mode`. Each minigame has four states. READY shows the dialogue over the game. The
     * game state runs play. PAUSED waits for FIRE or the flag-4 key before play resumes. MENU
     * shows the pause menu, which the flag-4 key opens during play.
     */
    public static final int LOADING = 1;
    public static final int SPLASH = 2;
    public static final int MAIN_MENU = 3;
    public static final int SETUP_SCREEN = 4;
    public static final int WEEK_STATUS = 5;
    public static final int TYPING_GAME = 6;
    public static final int CATCH_GAME = 7;
    public static final int BALANCE_GAME = 8;
    public static final int TYPING_READY = 9;
    public static final int CATCH_READY = 10;
    public static final int BALANCE_READY = 11;
    public static final int TYPING_PAUSED = 12;
    public static final int CATCH_PAUSED = 13;
    public static final int BALANCE_PAUSED = 14;
    public static final int TYPING_MENU = 15;
    public static final int CATCH_MENU = 16;
    public static final int BALANCE_MENU = 17;
    public static final int HIGH_SCORE_DIALOG = 18;
    public static final int INSTRUCTIONS_DIALOG = 19;
    public static final int CREDITS_DIALOG = 20;

    /**
     * Values of controlsType. The CONTROLS record stores them as "0", "1" and "2" in this order,
     * as both the loading step and toggleControls map them.
     */
    public static final int CONTROLS_NORMAL = 1;
    public static final int CONTROLS_NOKIA_3650 = 2;
    public static final int CONTROLS_NOKIA_3660 = 3;

    /**
     * Shared by every menu, label, soft key and hint drawn here. It is public, so other screens
     * can draw with the same face.
     */
    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Current state, one of the screen constants above. run, drawContent and both key handlers all
     * switch on it, so assigning it changes the update, the drawing and the key handling together.
     */
    private int mode;
    /**
     * Starts as six NUL characters. It is replaced by the setup screen's name when a game starts
     * or continues, and saveHighScore writes it into high score entries.
     */
    private String playerName;
    /**
     * Difficulty from the setup screen. saveRanking scales the scholars' weekly gains by it.
     * saveHighScore picks a list by it: 2 is average, 3 is difficult and any other value is easy.
     */
    private int difficulty;
    private boolean male;
    /**
     * Zero-based current week, also saved under RMSKGS. While below 3 it indexes the score
     * columns. A value of 3 marks a finished game, and the next continue press then returns to the
     * main menu.
     */
    private int week;
    /**
     * Static so that the static toggle and label methods can read and set it without an instance.
     */
    private static int controlsType;
    /**
     * Rows are minigame results and columns are weeks 0 to 2. Row 0 is the DANCE score, row 1 its
     * best combo, row 2 the SING score and row 3 the GYM count, as run stores them and
     * buildScoreText prints them.
     */
    private int[][] scores;
    /**
     * Parallel to scholarScores: slot i holds one scholar's name and running score. saveRanking
     * updates only the first 4 - week slots and leaves the later slots as they were.
     */
    private String[] scholarNames;
    private int[] scholarScores;

    /** Whether the player just achieved a new high score. */
    private boolean newHighScore;
    /**
     * Set from the status dialogue's result code before a minigame starts: true for 2, false for
     * 1. Finished minigames write into scores only while it is true, and it also decides whether
     * the Headmaster or the Teacher introduces the game. A continue press that reaches the
     * week-end branch clears it.
     */
    private boolean tutorial;
    /**
     * True between beginLoading and endLoading. While it is set, drawContent paints only the
     * waiting screen and key input stays disabled.
     */
    private boolean busy;
    /**
     * The game-loop thread, or null when none is running. Both showNotify and the end of run touch
     * it while holding the canvas monitor.
     */
    private Thread thread;
    /**
     * Loop condition of run. showNotify sets it and hideNotify clears it, so the loop stops after
     * the canvas is hidden.
     */
    private boolean running;
    /**
     * Texts drawn by drawSoftKeys and drawHint. Any of them may be null, and then nothing is drawn
     * for it.
     */
    private String title;
    private String leftSoftKey;
    private String rightSoftKey;
    private String hint;
    private SelectionArea mainMenu;
    /**
     * Main menu index chosen last. showMainMenu builds a new menu, so this value restores the
     * selection after a menu dialog closes.
     */
    private int selectedItem;
    /**
     * Arms a two-step exit. The first confirm on Exit, or the flag-1 key, sets it, and a second
     * confirm on Exit quits. Moving left or right disarms it.
     */
    private boolean exitPending;
    /**
     * Together with arrowOffset it drives the bounce of the menu arrows. run adds this value to
     * arrowOffset each tick and reverses it at 0 and 8, and drawContent moves each arrow outward
     * by arrowOffset pixels.
     */
    private int menuDirection;
    private int arrowOffset;
    /**
     * Each minigame object is created when the status dialogue selects that game. It is set to
     * null when the game ends in run or is quit from its pause menu.
     */
    private LayoutGymScreen balanceGame;
    private SingScreen catchGame;
    private DanceScreen typingGame;
    private SetupScreen setupScreen;
    /**
     * Shared screen for the weekly status, the minigame ready dialogues, the pause menus and the
     * main menu's dialogs. Several key handlers and paint paths use it without a null check, so it
     * must be non-null whenever `mode` is one of those states.
     */
    private TrainingScreen dialogue;
    /**
     * Main menu background. loadMainImage loads it only when absent, and it is cleared whenever
     * the menu is left.
     */
    private Image backgroundImage;
    /**
     * Background built by the setup screen when a game starts or continues. It is passed to every
     * TrainingScreen created after that.
     */
    private Image dialogImage;
    private AnimatedSprite arrows;

    /**
     * Only sets up fields. `mode` keeps its default of 0, which no state handles, so run does
     * nothing but repaint until restart selects LOADING.
     */
    public MainCanvas() {
        super(SCREEN_WIDTH, SCREEN_HEIGHT);
        playerName = new String(new char[6]);
        difficulty = 1;
        scores = new int[4][3];
        // Default scholar order. saveRanking reshuffles it and the continue branch rebuilds it
        // from the saved ranking.
        scholarNames = new String[] { "Mary", "Jose", "Beth", "Luke" };
        scholarScores = new int[4];
        newHighScore = false;
        busy = false;
        menuDirection = 1;
    }

    public final void restart() {
        // On its next pass, run loads resources, shows the logo and splash, and then opens the
        // main menu.
        mode = LOADING;
    }

    public final Thread getThread() {
        return thread;
    }

    /**
     * Starts a loop thread only if none exists, so repeated show events reuse a thread that is
     * still running. The method is synchronized with the end of run, so a thread that is leaving
     * its loop is never taken for a live one.
     */
    protected final synchronized void showNotify() {
        running = true;

        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Only clears the flag. The thread finishes its current pass, leaves the loop and sets thread
     * to null itself.
     */
    public final void hideNotify() {
        running = false;
    }

    /**
     * Returns the label for controls toggle button.
     */
    public static String getControlsLabel() {
        return controlsType == CONTROLS_NOKIA_3650 ? "Controls: Nokia 3650"
                : controlsType == CONTROLS_NOKIA_3660 ? "Controls: Nokia 3660"
                        : "Controls: Normal";
    }

    /**
     * Toggles the controls type.
     */
    public static void toggleControls(SelectionArea menu) {
        String val;
        // Cycles from the saved string rather than from controlsType: "0" becomes Nokia 3650 saved
        // as "1", "1" becomes Nokia 3660 saved as "2", and anything else becomes normal saved as
        // "0". The item at the current selection is relabelled, and the LOADING step reads the
        // saved value again on the next start.
        final String controls = ResourceUtils.getString("CONTROLS");

        if (controls.equals("0")) {
            controlsType = CONTROLS_NOKIA_3650;
            val = "1";
        } else if (controls.equals("1")) {
            controlsType = CONTROLS_NOKIA_3660;
            val = "2";
        } else {
            controlsType = CONTROLS_NORMAL;
            val = "0";
        }

        menu.setItem(menu.selectedIndex, getControlsLabel());
        ResourceUtils.saveRecord("CONTROLS", val.getBytes());
    }

    /**
     * Toggles sound on or off.
     */
    public static void toggleSound(SelectionArea menu) {
        // The label is chosen before the flip, so it names the new state; with sound on, the item
        // becomes "Sound: Off". The saved SOUND value is read after the flip, so it matches the
        // new setting.
        menu.setItem(menu.selectedIndex, ResourceUtils.isSoundEnabled() ? "Sound: Off" : "Sound: On");
        ResourceUtils.setSoundEnabled(!ResourceUtils.isSoundEnabled());
        ResourceUtils
            .saveRecord("SOUND", (ResourceUtils.isSoundEnabled() ? "1" : "0").getBytes());
    }

    /**
     * Returns the total of the scores earned in all completed minigames.
     */
    private int totalScore() {
        // Adds all twelve cells. Weeks not yet played, and minigames whose results were not
        // recorded, count as 0.
        int total = 0;

        for (int i = 0; i < scores.length; i++) {
            for (int j = 0; j < scores[i].length; j++) {
                total += scores[i][j];
            }
        }
        return total;
    }

    /**
     * Shuffles the remaining scholars, adds their scores for the week and saves
     * the ranking.
     */
    private void saveRanking() {
        // Only the first 4 - week slots take part. In week 1, for example, slots 0 to 2 are
        // shuffled and scored while slot 3 keeps its name and score. Names swap with a random slot
        // in that range but each score stays in its slot, so the slot a scholar lands in decides
        // the gain.
        for (int i = 0; i < 4 - week; i++) {
            final String temp = scholarNames[i];
            final int index = ResourceUtils.randomInt(4 - week);
            scholarNames[i] = scholarNames[index];
            scholarNames[index] = temp;

            // Week 0 starts every active slot from zero. Later weeks add to the running totals, so
            // a continued game relies on the continue branch having restored scholarScores first.
            if (week == 0)
                scholarScores[i] = 0;
            // The gain falls by 1000 per slot. With difficulty 1 in week 0, slots 0 to 3 get 5500,
            // 4500, 3500 and 2500.
            scholarScores[i] += 4000 + difficulty * 1500 - i * 1000;
        }

        // Writes all four slots as score#name pairs in slot order, active or not. The continue
        // branch of handleMenuKey reads them back in the same order.
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < scholarNames.length; i++) {
            buffer.append('#');
            buffer.append(scholarScores[i]);
            buffer.append('#');
            buffer.append(scholarNames[i]);
        }
        // Removes the '#' written before the first pair, so the record begins with a score.
        buffer.deleteCharAt(0);

        ResourceUtils.saveRecord("RMSKNPCI", buffer.toString().getBytes());
    }

    /**
     * Displays the main title screen.
     */
    private void showMainMenu() {
        // createMenu ignores the x and anchor arguments and always centres the menu horizontally
        // at y 155.
        mainMenu = createMenu(CENTER_X, 155, Graphics.TOP | Graphics.HCENTER,
                0xFFCC00, font);
        mainMenu.append("New Game");
        mainMenu.append("High Scores");
        mainMenu.append("Instructions");
        mainMenu.append(getControlsLabel());
        mainMenu.append(ResourceUtils.isSoundEnabled() ? "Sound: On" : "Sound: Off");
        mainMenu.append("Credits");
        mainMenu.append("Exit");

        // Continue saved game.
        if (ResourceUtils.getString("RMSKSG").equals("1")) {
            mainMenu.append("Continue");
            mainMenu.setSelectedIndex(7);
        }

        title = "Main Menu";
        // The arrows restart at offset 4 moving outward, and any armed exit is cancelled.
        loadArrows();
        menuDirection = 1;
        arrowOffset = 4;
        exitPending = false;
        leftSoftKey = "Select";
        rightSoftKey = "Exit";
        hint = "Hit FIRE to Confirm";
        mode = MAIN_MENU;
    }

    /**
     * Displays the scores of the current week.
     */
    private void showWeekScores() {
        // Enters the status screen and replaces its text with the score report. showStatus is
        // called only while tutorial is true.
        dialogue.enter();
        dialogue.dialogText = buildScoreText();
        if (tutorial)
            dialogue.showStatus();
        mode = WEEK_STATUS;
    }

    /**
     * Builds the score text.
     */
    private String buildScoreText() {
        final StringBuffer buffer = new StringBuffer();

        // Stops at index 2 even when week is 3. After the final week no block then matches i ==
        // week, so the total and the scholar list are left out.
        for (int i = 0; i <= week && i < 3; i++) {
            // Keeps the earlier weeks' text so that it can be appended after the new block, which
            // puts the latest week first.
            final String text = buffer.toString();
            buffer.setLength(0);
            buffer.append("\nWeek ");
            buffer.append(i + 1);
            buffer.append(" Scores\n");
            buffer.append("GYM: ");
            // The report's row order differs from the array: GYM is row 3, SING row 2, DANCE row 0
            // and Combo row 1.
            buffer.append(scores[3][i]);
            buffer.append("\n");
            buffer.append("SING: ");
            buffer.append(scores[2][i]);
            buffer.append("\n");
            buffer.append("DANCE: ");
            buffer.append(scores[0][i]);
            buffer.append("\n");
            buffer.append("Combo: ");
            buffer.append(scores[1][i]);
            buffer.append("\n");
            buffer.append("Subtotal: ");
            buffer.append(scores[3][i] + scores[2][i] + scores[0][i] + scores[1][i]);
            buffer.append("\n");

            // Only the current week's block adds the overall total and the standings of the 4 - i
            // scholars in slots 0 onward. In week 1, for example, three scholars are listed.
            if (i == week) {
                buffer.append("\nTOTAL: ");
                buffer.append(totalScore());
                buffer.append("\n\nOther Scholars\n");

                for (int j = 0; j < 4 - i; j++) {
                    buffer.append(scholarNames[j]);
                    buffer.append(": ");
                    buffer.append(scholarScores[j]);
                    buffer.append("\n");
                }
            }
            buffer.append(text);
        }

        return buffer.toString();
    }

    /**
     * Releases the resources allocated by the main menu.
     */
    private void deallocate() {
        // Drops only the menu texts and the menu object. Callers release backgroundImage and
        // arrows separately when they leave the menu.
        title = null;
        mainMenu = null;
        leftSoftKey = null;
        rightSoftKey = null;
        hint = null;
    }

    /**
     * Creates a menu centred horizontally on the screen.
     * 
     * @param x ignored
     * @param y the y-coordinate
     * @param anchor ignored
     * @param color the color
     * @param font the font to use
     * @return the menu created
     */
    public static SelectionArea createMenu(final int x, final int y, final int anchor,
            final int color, final Font font) {
        // Font and colour come from the arguments, and the position is always CENTER_X with top
        // and horizontal-centre anchoring.
        final SelectionArea menu = new SelectionArea();
        menu.setFont(font);
        menu.setColorAndShadow(color, false);
        menu.setAlignedPosition(CENTER_X, y, Graphics.TOP | Graphics.HCENTER);
        return menu;
    }

    /**
     * Sets the soft key labels.
     */
    public final void setSoftKeys(final String left, final String right,
            final String hint) {
        leftSoftKey = left;
        rightSoftKey = right;
        this.hint = hint;
    }

    /**
     * Loads the menu background image.
     */
    private void loadMainImage() {
        // Loads only when absent. Returning to the menu from any screen that cleared the field
        // therefore reloads the image once.
        if (backgroundImage == null)
            backgroundImage = ResourceUtils.getImage("mainmenu");
    }

    /**
     * Loads the menu arrows.
     */
    private void loadArrows() {
        // Loads only when absent. Frame 0 is drawn on the left of the menu panel and frame 1 on
        // the right.
        if (arrows == null)
            arrows = new AnimatedSprite("arrows", 2, 1);
    }

    /**
     * Only the setup screen and the dialogue-driven states react to key releases; every other
     * state ignores them.
     */
    protected final void onKeyReleased(final int keyCode) {
        switch (mode) {
            default:
                break;

            case SETUP_SCREEN:
                setupScreen.keyReleased(keyCode);
                break;

            case WEEK_STATUS:
            case TYPING_READY:
            case CATCH_READY:
            case BALANCE_READY:
            case HIGH_SCORE_DIALOG:
            case INSTRUCTIONS_DIALOG:
            case CREDITS_DIALOG:
                dialogue.releaseKey();
                break;
        }
    }

    protected final void onKeyPressed(final int keyCode, final int actionCode) {
        // Game action used for FIRE and the directions. actionCode is checked separately for flag
        // bits with ResourceUtils.hasFlag.
        final int action = getGameAction(keyCode);

        switch (mode) {
            default:
                break;

            case MAIN_MENU:
                handleMenuKey(actionCode, action);
                break;

            case SETUP_SCREEN:
                // The setup screen updates its own mode from the key. This canvas reacts only to
                // two of its modes: -1 returns to the title and 6 starts a game.
                setupScreen.handleKey(keyCode, actionCode, action);

                switch (setupScreen.mode) {
                    default:
                        break;

                    // Return to title.
                    case -1:
                        // The setup screen is released before the menu images are loaded again.
                        beginLoading();
                        setupScreen.deallocate();
                        setupScreen = null;
                        loadMainImage();
                        loadArrows();
                        showMainMenu();
                        endLoading();
                        break;

                    // Start game.
                    case 6:
                        beginLoading();
                        deallocate();

                        // The chosen settings are saved only when the setup screen reports loaded.
                        // The name, difficulty and sex below are copied in either case.
                        if (setupScreen.loaded) {
                            ResourceUtils.saveRecord(setupScreen.nameKey,
                                setupScreen.playerName.getBytes());
                            ResourceUtils.saveRecord(setupScreen.difficultyKey,
                                String.valueOf(setupScreen.difficulty).getBytes());
                            ResourceUtils.saveRecord(setupScreen.maleKey,
                                (setupScreen.male ? "1" : "0").getBytes());
                            ResourceUtils.saveRecord(setupScreen.speedKey,
                                String.valueOf(setupScreen.speed).getBytes());
                            ResourceUtils.saveRecord(setupScreen.volumeKey,
                                String.valueOf(setupScreen.volume).getBytes());
                            ResourceUtils.saveRecord(setupScreen.tempoKey,
                                String.valueOf(setupScreen.tempo).getBytes());
                        }

                        playerName = setupScreen.playerName;
                        difficulty = setupScreen.difficulty;
                        male = setupScreen.male;

                        // Taken before setupScreen.deallocate and kept in dialogImage for every
                        // TrainingScreen created later.
                        dialogImage = setupScreen.createBackground();
                        setupScreen.deallocate();
                        setupScreen = null;
                        // A new game clears all results, overwrites the saved scores, saves week 0
                        // and deals the first ranking. All of this happens before the status
                        // screen is built, so buildScoreText sees fresh scholar scores.
                        scores = new int[4][3];
                        saveScores();

                        ResourceUtils.saveRecord("RMSKGS", String.valueOf(0).getBytes());
                        week = 0;
                        saveRanking();

                        dialogue = new TrainingScreen(playerName, male, dialogImage);
                        showWeekScores();
                        dialogue.showDialog("Headmaster", "\nWelcome to the Academy. "
                            + "We are now in Week 1" + '.', Graphics.TOP | Graphics.LEFT, 1);
                        dialogue.saveFlags();

                        // Set only after everything above is saved, so Continue is offered in the
                        // main menu from now on.
                        ResourceUtils.saveRecord("RMSKSG", "1".getBytes());
                        tutorial = false;

                        endLoading();
                        break;
                }

                break;

            case WEEK_STATUS:
                // The dialogue handles the key and sets resultCode. Code 1 or 2 starts the
                // minigame named by dialogue.mode, 3 returns to the menu and 4 continues the
                // weekly flow.
                dialogue.handleKey(actionCode, action);

                if (dialogue.resultCode == 1 || dialogue.resultCode == 2) {
                    // Code 2 turns tutorial on. That decides whether the minigame's result is
                    // recorded and which speaker introduces the game.
                    tutorial = dialogue.resultCode == 2;

                    switch (dialogue.mode) {
                        default:
                            break;

                        // Dialogue mode 9 starts the GYM balance game.
                        case 9:
                            beginLoading();
                            dialogue.deallocate();
                            balanceGame = new LayoutGymScreen();

                            // Reset only if the game initialised. phase is the bar's fill step per
                            // tick and grows with the week: 10, then 16, then 32. Week 0 and any
                            // other value use 10.
                            if (balanceGame.initialized) {
                                balanceGame.count = 0;
                                balanceGame.animating = true;
                                switch (week) {
                                    default:
                                        balanceGame.phase = 10;
                                        break;

                                    case 1:
                                        balanceGame.phase = 16;
                                        break;

                                    case 2:
                                        balanceGame.phase = 32;
                                        break;
                                }
                                balanceGame.frame = balanceGame.phase;
                                // Full width 120 gives a bar offset of 123 - 120 = 3. Every
                                // accepted press later takes 4 off the width, and the offset stays
                                // at 123 minus the width.
                                balanceGame.barFillWidth = 120;
                                balanceGame.barOffsetX = 123 - balanceGame.barFillWidth;
                                balanceGame.figure.setFrame(0);
                                balanceGame.locked = false;
                                balanceGame.barCounter = 0;
                                // Mode 3 is the idle state for every minigame object. run and the
                                // key handlers advance play only while it is 2.
                                balanceGame.mode = 3;
                            }

                            // The figure is rebuilt only when the game's sex differs from the
                            // player's and the game initialised.
                            if (balanceGame.male != male) {
                                balanceGame.male = male;
                                if (balanceGame.initialized) {
                                    balanceGame.figure = null;
                                    balanceGame.initFigure();
                                }
                            }

                            if (tutorial)
                                dialogue.showDialog("Headmaster", "\nDo your best!",
                                    Graphics.TOP | Graphics.HCENTER, 1);
                            else
                                dialogue
                                    .showDialog("Teacher",
                                        ResourceUtils.getString("INSTRUCTIONS_BALANCE"),
                                        Graphics.TOP | Graphics.LEFT, 1);

                            // READY shows the dialogue over the game until the dialogue returns
                            // code 5.
                            mode = BALANCE_READY;
                            endLoading();
                            break;

                        // Dialogue mode 10 starts the SING game. start(week) prepares it for the
                        // current week.
                        case 10:
                            beginLoading();
                            dialogue.deallocate();
                            catchGame = new SingScreen();
                            catchGame.start(week);
                            // As with the balance game, the singer is reloaded only on a sex
                            // mismatch and only when the game is ready.
                            if (catchGame.isMale != male) {
                                catchGame.isMale = male;
                                if (catchGame.ready) {
                                    catchGame.singer = null;
                                    catchGame.loadSinger();
                                }
                            }

                            if (tutorial)
                                dialogue.showDialog("Headmaster", "\nGood Luck!",
                                    Graphics.TOP | Graphics.HCENTER, 1);
                            else
                                dialogue
                                    .showDialog("Teacher",
                                        ResourceUtils.getString("INSTRUCTIONS_CATCH"),
                                        Graphics.TOP | Graphics.LEFT, 1);

                            mode = CATCH_READY;
                            endLoading();
                            break;

                        // Dialogue mode 11 starts the DANCE key-tap game.
                        case 11:
                            beginLoading();
                            dialogue.deallocate();
                            typingGame = new DanceScreen();

                            // beatCount is the number of keys per round: 1 in week 0, 2 in week 1
                            // and 3 in week 2. beatTime of 28800 ms at 450 ms per beat gives 64
                            // beats. paused stays true until the closing phase in run clears it.
                            if (typingGame.ready) {
                                typingGame.beatCount = 1;
                                switch (week) {
                                    default:
                                        break;

                                    case 1:
                                        typingGame.beatCount = 2;
                                        break;

                                    case 2:
                                        typingGame.beatCount = 3;
                                        break;
                                }
                                typingGame.beatTime = 28800L;
                                typingGame.highlighted = -1;
                                typingGame.lastBeat = 450L;
                                typingGame.score = 0;
                                typingGame.combo = 0;
                                typingGame.streak = 0;
                                // Both pools are shuffled before play. run draws digit values from
                                // sequence and dancer frames from pendingPool.
                                typingGame.shuffleAll(typingGame.sequence);
                                typingGame.shuffleAll(typingGame.pendingPool);
                                typingGame.paused = true;
                                typingGame.mode = 3;
                            }

                            if (typingGame.isMale != male) {
                                typingGame.isMale = male;
                                if (typingGame.ready) {
                                    typingGame.dancer = null;
                                    typingGame.loadDancer();
                                }
                            }

                            if (tutorial)
                                dialogue.showDialog("Headmaster", "\nYou can do it!",
                                    Graphics.TOP | Graphics.HCENTER, 1);
                            else
                                dialogue.showDialog("Teacher",
                                    ResourceUtils.getString("INSTRUCTIONS_KEY_TAP"),
                                    Graphics.TOP | Graphics.LEFT, 1);

                            mode = TYPING_READY;
                            endLoading();
                            break;
                    }
                    // Set after any code 1 or 2, even when the dialogue mode starts no game.
                    // drawHint shows it in the paused states.
                    hint = "Hit FIRE to Start";
                } else if (dialogue.resultCode == 3) {
                    // Code 3 returns to the main menu. The dialogue is dropped, so the menu images
                    // can be loaded in its place.
                    beginLoading();
                    dialogue.deallocate();
                    dialogue = null;
                    loadMainImage();
                    loadArrows();
                    showMainMenu();
                    endLoading();
                } else if (dialogue.resultCode == 4) {
                    // Scores are saved only while tutorial is true, in the same way that finished
                    // minigames record results only then.
                    if (week < 3 && tutorial) {
                        beginLoading();
                        saveScores();
                    }

                    // The week ends only when all three done flags are set.
                    if (dialogue.done[0] && dialogue.done[1] && dialogue.done[2]) {
                        ++week;
                        ResourceUtils.saveRecord("RMSKGS", String.valueOf(week).getBytes());

                        // The player goes on if the total beats the slot about to drop out: slot 3
                        // after week 0 and slot 2 after week 1. saveRanking then runs for the new
                        // week with one scholar fewer.
                        if (week < 3
                            && totalScore() > scholarScores[4 - week]) {
                            saveRanking();
                            dialogue.dialogText = buildScoreText();
                            dialogue.showDialog("Headmaster",
                                "\nCongratulations! You did well last week. "
                                    + "We are now in Week " + (week + 1) + '.',
                                Graphics.TOP | Graphics.LEFT, 1);
                        } else {
                            // Otherwise the game is over. The saved-game flag is cleared, the
                            // total goes into the high score list for this difficulty and the
                            // combined high score text is rebuilt.
                            ResourceUtils.saveRecord("RMSKSG", "0".getBytes());
                            saveHighScore();
                            buildHighScoreText();

                            // Winning means beating slot 0, which got the largest gains. On a loss
                            // week is forced to 3, so a following continue press returns to the
                            // menu.
                            if (totalScore() > scholarScores[0])
                                dialogue.showDialog("Headmaster",
                                    "\nCongratulations!\nYou are the WINNER!",
                                    Graphics.TOP | Graphics.HCENTER, 1);
                            else {
                                dialogue.showDialog("Headmaster",
                                    "\nYou scored the lowest. You are expelled.",
                                    Graphics.TOP | Graphics.HCENTER, 1);
                                week = 3;
                            }
                        }

                        // The done flags are cleared for the new week whichever branch ran.
                        dialogue.done[2] = dialogue.done[1] = dialogue.done[0] = false;
                    } else if (newHighScore) {
                        dialogue.showDialog("NEW HIGH SCORE!", ResourceUtils
                            .getString("RMSKALHSL"), Graphics.TOP | Graphics.HCENTER,
                            1);
                        newHighScore = false;
                    } else if (week == 3) {
                        beginLoading();
                        dialogue.deallocate();
                        dialogue = null;
                        loadMainImage();
                        loadArrows();
                        showMainMenu();
                    }

                    if (week < 3 && tutorial)
                        dialogue.saveFlags();
                    if (tutorial)
                        tutorial = false;
                }

                // Runs whether or not beginLoading was called in this case; endLoading does
                // nothing unless busy is set.
                endLoading();
                break;

            case TYPING_GAME:
                // The flag-4 key opens the pause menu. A running game is first moved to mode 3, so
                // run stops advancing it.
                if (ResourceUtils.hasFlag(actionCode, 4)) {
                    if (typingGame.mode == 2)
                        typingGame.mode = 3;
                    dialogue.openPauseMenu();

                    mode = TYPING_MENU;
                } else if (typingGame.mode == 2) {
                    // Each pending value is a digit from 0 to 9 and maps to KEY_NUM0 through
                    // KEY_NUM9. The first pending value that matches the pressed key is taken and
                    // the search stops, so repeated digits need one press each.
                    for (int i = 0; i < typingGame.pendingValues.size(); i++) {
                        int key = 0;
                        switch (((Integer) typingGame.pendingValues.elementAt(i))
                            .intValue()) {
                            default:
                                break;

                            case 0:
                                key = Canvas.KEY_NUM0;
                                break;

                            case 1:
                                key = Canvas.KEY_NUM1;
                                break;

                            case 2:
                                key = Canvas.KEY_NUM2;
                                break;

                            case 3:
                                key = Canvas.KEY_NUM3;
                                break;

                            case 4:
                                key = Canvas.KEY_NUM4;
                                break;

                            case 5:
                                key = Canvas.KEY_NUM5;
                                break;

                            case 6:
                                key = Canvas.KEY_NUM6;
                                break;

                            case 7:
                                key = Canvas.KEY_NUM7;
                                break;

                            case 8:
                                key = Canvas.KEY_NUM8;
                                break;

                            case 9:
                                key = Canvas.KEY_NUM9;
                                break;
                        }

                        if (keyCode == key) {
                            // The dancer shows the frame paired with the hit value, and both
                            // entries go back to their pools. A hit is worth 50 points and extends
                            // the streak, and combo keeps the longest streak. Once no keys are
                            // pending, highlighted jumps to 4, so the round closes at the next
                            // beat.
                            typingGame.dancer.setFrame(((Integer) typingGame.pendingIndices
                                .elementAt(i)).intValue());
                            DanceScreen.moveElement(typingGame.pendingValues, i,
                                typingGame.sequence);
                            DanceScreen.moveElement(typingGame.pendingIndices, i,
                                typingGame.pendingPool);
                            typingGame.score += 50;
                            typingGame.streak++;
                            if (typingGame.streak > typingGame.combo)
                                typingGame.combo = typingGame.streak;
                            if (typingGame.pendingValues.size() == 0)
                                typingGame.highlighted = 4;
                            break;
                        }
                    }
                }
                break;

            case CATCH_GAME:
                // Same pause handling as the dance game. The break is needed because the digit
                // handling below would otherwise run as well.
                if (ResourceUtils.hasFlag(actionCode, 4)) {
                    if (catchGame.mode == 2)
                        catchGame.mode = 3;
                    dialogue.openPauseMenu();

                    mode = CATCH_MENU;
                    break;
                }

                if (catchGame.mode == 2) {
                    // Digit keys map to 0 through 9. Any other key leaves -1, and the press is
                    // ignored before the singer reacts.
                    int key = 0;
                    switch (keyCode) {
                        default:
                            key = -1;
                            break;

                        case KEY_NUM0:
                            key = 0;
                            break;

                        case KEY_NUM1:
                            key = 1;
                            break;

                        case KEY_NUM2:
                            key = 2;
                            break;

                        case KEY_NUM3:
                            key = 3;
                            break;

                        case KEY_NUM4:
                            key = 4;
                            break;

                        case KEY_NUM5:
                            key = 5;
                            break;

                        case KEY_NUM6:
                            key = 6;
                            break;

                        case KEY_NUM7:
                            key = 7;
                            break;

                        case KEY_NUM8:
                            key = 8;
                            break;

                        case KEY_NUM9:
                            key = 9;
                            break;
                    }

                    if (key == -1)
                        break;

                    // Every digit press moves the singer forward by a random number of frames,
                    // wrapped by the length of its frame sequence.
                    catchGame.singer.setFrame((catchGame.singer.getFrame()
                        + ResourceUtils.randomInRange(1, catchGame.singer
                            .getFrameSequenceLength()))
                        % catchGame.singer.getFrameSequenceLength());

                    // Check displayed note.
                    if (SingScreen.getKeyCode(catchGame.lastValue) == keyCode) {
                        catchGame.lastValue = -1;
                        catchGame.showScore(200, 0xFFFF00, catchGame.valueX);
                        break;
                    }

                    // Check falling notes.
                    for (int i = 0; i < catchGame.items.size(); i++) {
                        final int[] item = (int[]) catchGame.items.elementAt(i);

                        if (keyCode == SingScreen.getKeyCode(item[0]) && item[1] < 175) {
                            catchGame.items.removeElementAt(i);
                            catchGame.showScore(100, 0xFFFFFF, item[1]);
                            break;
                        }
                    }
                }
                break;

            case BALANCE_GAME:
                if (ResourceUtils.hasFlag(actionCode, 4)) {
                    if (balanceGame.mode == 2)
                        balanceGame.mode = 3;
                    dialogue.openPauseMenu();

                    mode = BALANCE_MENU;
                } else if (balanceGame.mode == 2)
                    balanceGame.lastKey = keyCode;
                break;

            case TYPING_READY:
                // Code 5 from the ready dialogue moves to PAUSED, where FIRE or the flag-4 key
                // starts play.
                dialogue.handleKey(actionCode, action);

                if (dialogue.resultCode == 5)
                    mode = TYPING_PAUSED;
                break;

            case CATCH_READY:
                dialogue.handleKey(actionCode, action);

                if (dialogue.resultCode == 5)
                    mode = CATCH_PAUSED;
                break;

            case BALANCE_READY:
                dialogue.handleKey(actionCode, action);

                if (dialogue.resultCode == 5)
                    mode = BALANCE_PAUSED;
                break;

            case TYPING_PAUSED:
                // The dance and sing games resume through resume(). The balance game uses
                // finishAnimation instead.
                if (ResourceUtils.hasFlag(actionCode, 4)
                    || action == Canvas.FIRE) {
                    typingGame.resume();
                    mode = TYPING_GAME;
                }
                break;

            case CATCH_PAUSED:
                if (ResourceUtils.hasFlag(actionCode, 4)
                    || action == Canvas.FIRE) {
                    catchGame.resume();
                    mode = CATCH_GAME;
                }
                break;

            case BALANCE_PAUSED:
                if (ResourceUtils.hasFlag(actionCode, 4)
                    || action == Canvas.FIRE) {
                    balanceGame.finishAnimation();
                    mode = BALANCE_GAME;
                }
                break;

            case TYPING_MENU:
                dialogue.handleKey(actionCode, action);

                // Code 5 resumes play. Code 3 abandons the minigame without recording any result
                // and returns to the menu.
                if (dialogue.resultCode == 5) {
                    typingGame.resume();
                    mode = TYPING_GAME;
                } else if (dialogue.resultCode == 3) {
                    beginLoading();
                    typingGame.deallocate();
                    typingGame = null;
                    dialogue.deallocate();
                    dialogue = null;

                    loadMainImage();
                    loadArrows();
                    showMainMenu();
                    endLoading();
                }
                break;

            case CATCH_MENU:
                dialogue.handleKey(actionCode, action);

                if (dialogue.resultCode == 5) {
                    catchGame.resume();
                    mode = CATCH_GAME;
                } else if (dialogue.resultCode == 3) {
                    beginLoading();
                    catchGame.deallocate();
                    catchGame = null;
                    dialogue.deallocate();
                    dialogue = null;

                    loadMainImage();
                    loadArrows();
                    showMainMenu();
                    endLoading();
                }
                break;

            case BALANCE_MENU:
                dialogue.handleKey(actionCode, action);

                if (dialogue.resultCode == 5) {
                    balanceGame.finishAnimation();
                    mode = BALANCE_GAME;
                } else if (dialogue.resultCode == 3) {
                    beginLoading();
                    balanceGame.deallocate();
                    balanceGame = null;
                    dialogue.deallocate();
                    dialogue = null;

                    loadMainImage();
                    loadArrows();
                    showMainMenu();
                    endLoading();
                }
                break;

            case HIGH_SCORE_DIALOG:
            case INSTRUCTIONS_DIALOG:
            case CREDITS_DIALOG:
                dialogue.handleKey(actionCode, action);

                // Code 3 clears all three high score lists and shows the rebuilt text in the same
                // dialog. Code 4 closes the dialog and restores the menu selection.
                if (dialogue.resultCode == 3) {
                    beginLoading();
                    ResourceUtils.saveRecord("RMSKLEHSL", " ".getBytes());
                    ResourceUtils.saveRecord("RMSKLAHSL", " ".getBytes());
                    ResourceUtils.saveRecord("RMSKLDHSL", " ".getBytes());
                    buildHighScoreText();
                    dialogue.showDialog("High Scores", ResourceUtils.getString("RMSKALHSL"),
                        Graphics.TOP | Graphics.HCENTER, 3);
                    endLoading();
                } else if (dialogue.resultCode == 4) {
                    beginLoading();
                    dialogue.deallocate();
                    dialogue = null;
                    loadMainImage();
                    loadArrows();
                    showMainMenu();
                    mainMenu.setSelectedIndex(selectedItem);
                    endLoading();
                }
                break;
        }
    }

    /**
     * Confirm acts on the selected index. The indexes follow the order in which showMainMenu
     * appends items, and index 7 exists only when a saved game is present.
     */
    private void handleMenuKey(final int actionCode, final int action) {
        if (ResourceUtils.hasFlag(actionCode, 4) || action == Canvas.FIRE) {
            selectedItem = mainMenu.selectedIndex;

            switch (selectedItem) {
                case 0: // New Game.
                    beginLoading();
                    // The menu images are dropped before the next screen loads. showMainMenu
                    // reloads them on return.
                    backgroundImage = null;
                    arrows = null;
                    deallocate();

                    setupScreen = new SetupScreen();
                    mode = SETUP_SCREEN;
                    endLoading();
                    break;

                case 1: // High Scores.
                    beginLoading();
                    backgroundImage = null;
                    arrows = null;
                    deallocate();

                    // The menu dialogs reuse TrainingScreen with the player figure hidden. The
                    // last showDialog argument differs per dialog: 3 for high scores and 2 for
                    // credits.
                    dialogue = new TrainingScreen(playerName, male, dialogImage);
                    dialogue.enter();
                    dialogue.setPlayerVisible(false);
                    dialogue.showDialog("High Scores", ResourceUtils.getString("RMSKALHSL"),
                        Graphics.TOP | Graphics.HCENTER, 3);
                    mode = HIGH_SCORE_DIALOG;
                    endLoading();
                    break;

                case 2: // Instructions.
                    beginLoading();
                    backgroundImage = null;
                    arrows = null;
                    deallocate();

                    dialogue = new TrainingScreen(playerName, male, dialogImage);
                    dialogue.enter();
                    dialogue.setPlayerVisible(false);
                    dialogue.showInstructions();
                    mode = INSTRUCTIONS_DIALOG;
                    endLoading();
                    break;

                case 3: // Controls.
                    toggleControls(mainMenu);
                    break;

                case 4: // Sound.
                    toggleSound(mainMenu);
                    break;

                case 5: // Credits.
                    beginLoading();
                    backgroundImage = null;
                    arrows = null;
                    deallocate();

                    dialogue = new TrainingScreen(playerName, male, dialogImage);
                    dialogue.enter();
                    dialogue.setPlayerVisible(false);
                    dialogue.showDialog("Credits", ResourceUtils.getString("CREDITS_TEXT"),
                        Graphics.TOP | Graphics.LEFT, 2);
                    mode = CREDITS_DIALOG;
                    endLoading();
                    break;

                case 6: // Exit.
                    // The first confirm only arms the exit, and drawSoftKeys then shows the hint
                    // in place of the soft keys. The second confirm quits.
                    if (exitPending)
                        GameMidlet.exit();
                    else
                        exitPending = true;
                    break;

                case 7: // Continue saved game.
                    beginLoading();
                    backgroundImage = null;
                    arrows = null;
                    deallocate();

                    setupScreen = new SetupScreen();
                    // The saved settings are loaded into the setup screen only when it reports
                    // loaded. They are then copied to this canvas in the same way as for a new
                    // game.
                    if (setupScreen.loaded) {
                        setupScreen.playerName = ResourceUtils.getString(setupScreen.nameKey);
                        setupScreen.difficulty = Integer.parseInt(ResourceUtils
                            .getString(setupScreen.difficultyKey));
                        setupScreen.male = ResourceUtils
                            .getString(setupScreen.maleKey).equals("1");
                        setupScreen.speed = Integer.parseInt(ResourceUtils
                            .getString(setupScreen.speedKey));
                        setupScreen.volume = Integer.parseInt(ResourceUtils
                            .getString(setupScreen.volumeKey));
                        setupScreen.tempo = Integer.parseInt(ResourceUtils
                            .getString(setupScreen.tempoKey));
                    }

                    playerName = setupScreen.playerName;
                    difficulty = setupScreen.difficulty;
                    male = setupScreen.male;

                    dialogImage = setupScreen.createBackground();
                    setupScreen.deallocate();
                    setupScreen = null;

                    // Restores the saved week, then the twelve scores. Integer.parseInt throws
                    // NumberFormatException on a record that is not a number.
                    week = Integer.parseInt(ResourceUtils.getString("RMSKGS"));
                    final Vector scoresList = ResourceUtils.splitString(
                        ResourceUtils.getString("RMSKCSL"), '#');

                    // Values are taken from the front in row-major order, matching saveScores: the
                    // first three are row 0 for weeks 0 to 2.
                    for (int i = 0; i < scores.length; i++) {
                        for (int j = 0; j < scores[i].length; j++) {
                            scores[i][j] = Integer.parseInt((String) scoresList
                                .elementAt(0));
                            scoresList.removeElementAt(0);
                        }
                    }

                    final Vector scorers = ResourceUtils.splitString(ResourceUtils
                        .getString("RMSKNPCI"), '#');

                    // The ranking record alternates score and name. Each score goes into slot i,
                    // and the slot whose name matches the next entry is swapped into slot i, so
                    // names and scores line up as saveRanking wrote them.
                    for (int i = 0; i < 4; i++) {
                        scholarScores[i] = Integer
                            .parseInt((String) scorers.elementAt(0));
                        scorers.removeElementAt(0);

                        int j = 0;
                        for (; j < 4; j++) {
                            if (scholarNames[j]
                                .equals((String) scorers.elementAt(0))) {
                                final String temp = scholarNames[i];
                                scholarNames[i] = scholarNames[j];
                                scholarNames[j] = temp;
                                break;
                            }
                        }
                        scorers.removeElementAt(0);
                    }

                    dialogue = new TrainingScreen(playerName, male, dialogImage);
                    showWeekScores();
                    // The done flags come from the dialogue's own record keys, so a half-played
                    // week resumes with its finished minigames still marked.
                    dialogue.done[0] = ResourceUtils.getString(dialogue.recordKey1)
                        .equals("1");
                    dialogue.done[1] = ResourceUtils.getString(dialogue.recordKey2)
                        .equals("1");
                    dialogue.done[2] = ResourceUtils.getString(dialogue.recordKey3)
                        .equals("1");
                    endLoading();
                    break;
            }
        } else if (ResourceUtils.hasFlag(actionCode, 1)) {
            // Jumps straight to the Exit item.
            exitPending = true;
            mainMenu.setSelectedIndex(6);
        } else if (action == Canvas.LEFT) {
            // Moving the selection disarms a pending exit.
            exitPending = false;
            mainMenu.selectPrevious();
        } else if (action == Canvas.RIGHT) {
            exitPending = false;
            mainMenu.selectNext();
        }
    }

    /**
     * Saves the current scores.
     */
    private void saveScores() {
        // Writes the twelve cells row by row, each after a '#', and then removes the first '#'. A
        // fresh game therefore saves twelve zeros joined by '#'.
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < scores.length; i++) {
            for (int j = 0; j < scores[i].length; j++) {
                buffer.append('#');
                buffer.append(scores[i][j]);
            }
        }
        buffer.deleteCharAt(0);
        ResourceUtils.saveRecord("RMSKCSL", buffer.toString().getBytes());
    }

    /**
     * Inserts the player's total score into the high score list of the current
     * difficulty and saves it.
     */
    private void saveHighScore() {
        final int score = totalScore();
        Vector highscores = null;
        String key = null;

        switch (difficulty) {
            default:
                key = "RMSKLEHSL";
                break;

            case 2:
                key = "RMSKLAHSL";
                break;

            case 3:
                key = "RMSKLDHSL";
                break;
        }

        highscores = ResourceUtils.splitString(ResourceUtils.getString(key), '#');
        // A list with fewer than two elements holds no full entry and is treated as empty.
        if (highscores.size() < 2)
            highscores.removeAllElements();
        else {
            // Entries are score and name pairs, highest first. The new pair goes in front of the
            // first entry it equals or beats. For example, 900,A,500,B with a score of 600 becomes
            // 900,A,600,P,500,B.
            for (int i = 0; i < highscores.size(); i += 2) {
                if (score >= Integer.parseInt((String) highscores.elementAt(i))) {
                    highscores.insertElementAt(String.valueOf(score), i);
                    highscores.insertElementAt(playerName, i + 1);
                    newHighScore = true;
                    break;
                }
            }
        }

        // The list holds score and name pairs, so 10 elements are 5 entries.
        if (!newHighScore && highscores.size() < 10) {
            highscores.addElement(String.valueOf(score));
            highscores.addElement(playerName);
            newHighScore = true;
        }

        final StringBuffer buffer = new StringBuffer();
        // Only the first ten elements, five entries, are written, so an entry pushed to sixth
        // place is dropped. Stored lists written here never hold more than five entries, so an
        // inserted entry always lands within the first five.
        for (int i = 0; i < highscores.size() && i < 10; i += 2) {
            buffer.append('#');
            buffer.append((String) highscores.elementAt(i));
            buffer.append('#');
            buffer.append((String) highscores.elementAt(i + 1));
        }
        buffer.deleteCharAt(0);
        ResourceUtils.saveRecord(key, buffer.toString().getBytes());
    }

    /**
     * Builds the high scores text.
     */
    private static void buildHighScoreText() {
        // Lists easy, average and difficult in that order. Each entry is its rank and name on one
        // line and its score on the next. The result is stored as RMSKALHSL, which the high score
        // dialogs display.
        final StringBuffer buffer = new StringBuffer();
        final String separator = "________\n";
        Vector highscores = ResourceUtils.splitString(ResourceUtils.getString("RMSKLEHSL"),
            '#');
        buffer.append("\nEASY\n");

        for (int i = 0; i < 3; i++) {
            if (i == 1) {
                highscores = ResourceUtils.splitString(ResourceUtils.getString("RMSKLAHSL"),
                    '#');
                buffer.append(separator);
                buffer.append("\nAVERAGE\n");
            } else if (i == 2) {
                highscores = ResourceUtils.splitString(ResourceUtils.getString("RMSKLDHSL"),
                    '#');
                buffer.append(separator);
                buffer.append("\nDIFFICULT\n");
            }

            // A list with fewer than two elements adds only its heading.
            if (highscores.size() >= 2) {
                for (int j = 0; j < highscores.size(); j += 2) {
                    buffer.append("\n");
                    buffer.append(j / 2 + 1);
                    buffer.append(". ");
                    buffer.append((String) highscores.elementAt(j + 1));
                    buffer.append("\n");
                    buffer.append((String) highscores.elementAt(j));
                    buffer.append("\n");
                }
            }
        }
        ResourceUtils.saveRecord("RMSKALHSL", buffer.toString().getBytes());
    }

    /**
     * Displays the "Please wait..." text.
     */
    private void beginLoading() {
        // Nested calls are ignored. repaint followed by serviceRepaints paints the waiting screen
        // before the caller starts its slow work on the same thread.
        if (!busy) {
            setKeyInput(false);
            busy = true;
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Finishes loading.
     */
    private void endLoading() {
        if (busy) {
            // Collects the objects just released before key input comes back.
            System.gc();
            busy = false;
            setKeyInput(true);
        }
    }

    public final void run() {
        while (running) {
            // A runtime exception ends only the current pass, and the loop continues with the next
            // one.
            try {
                long timestamp = System.currentTimeMillis();

                // Re-enables key input once its scheduled time has passed.
                if (!keysEnabled && System.currentTimeMillis() > keysEnabledAt
                    && keysEnabledAt > 0L) {
                    keysEnabled = true;
                    keysEnabledAt = 0L;
                }

                switch (mode) {
                    default:
                        break;

                    // Runs once after restart. Sound, resources and text tables load with input
                    // off, and the logo is shown while they load.
                    case LOADING:
                        setKeyInput(false);
                        ResourceUtils.setSoundManager(new SoundPlayer());
                        ResourceUtils.loadResourceList("/resource.txt");

                        backgroundImage = ResourceUtils.getImage("logo");
                        repaint();
                        serviceRepaints();

                        ResourceUtils.loadTextTable("/properties.txt");
                        ResourceUtils.loadTextTable("/languageE.txt");

                        // On a device without the INIT record, defaults and the INIT marker are
                        // written. On later starts the loop sleeps 2000 ms instead, so the logo
                        // still stays on screen for a while.
                        if (!ResourceUtils.recordStoreExists("INIT")) {
                            ResourceUtils.resetPrefix('E');
                            ResourceUtils.saveRecord("RMSKLEHSL", " ".getBytes());
                            ResourceUtils.saveRecord("RMSKLAHSL", " ".getBytes());
                            ResourceUtils.saveRecord("RMSKLDHSL", " ".getBytes());
                            ResourceUtils.saveRecord("RMSKSG", "0".getBytes());
                            ResourceUtils.saveRecord("CONTROLS", "0".getBytes());
                            ResourceUtils.saveRecord("SOUND", "1".getBytes());
                            ResourceUtils.saveRecord("INIT", "1".getBytes());
                        } else
                            ResourceUtils.sleep(2000L);

                        // Switches to the splash image, then reads controls and sound back and
                        // builds the high score text before the main menu replaces the splash.
                        backgroundImage = null;
                        mode = SPLASH;
                        backgroundImage = ResourceUtils.getImage("blueblade");
                        repaint();
                        serviceRepaints();

                        if (ResourceUtils.getString("CONTROLS").equals("1"))
                            controlsType = CONTROLS_NOKIA_3650;
                        else if (ResourceUtils.getString("CONTROLS").equals("2"))
                            controlsType = CONTROLS_NOKIA_3660;
                        else
                            controlsType = CONTROLS_NORMAL;

                        ResourceUtils.setSoundEnabled(ResourceUtils.getString("SOUND").equals("1"));
                        buildHighScoreText();
                        backgroundImage = null;

                        loadMainImage();
                        showMainMenu();
                        setKeyInput(true);
                        break;

                    case MAIN_MENU:
                        // Starting from offset 4 moving outward, the offset runs 5, 6, 7, 8, then
                        // the direction flips and it runs back down to 0. The clamps matter only
                        // if the offset ever leaves 0 to 8.
                        if (arrowOffset == 0 || arrowOffset == 8)
                            menuDirection = -menuDirection;
                        arrowOffset += menuDirection;
                        if (arrowOffset < 0)
                            arrowOffset = 1;
                        if (arrowOffset > 8)
                            arrowOffset = 7;
                        break;

                    case SETUP_SCREEN:
                        if (setupScreen != null)
                            setupScreen.update();
                        break;

                    case WEEK_STATUS:
                    case TYPING_READY:
                    case CATCH_READY:
                    case BALANCE_READY:
                    case TYPING_MENU:
                    case CATCH_MENU:
                    case BALANCE_MENU:
                    case HIGH_SCORE_DIALOG:
                    case INSTRUCTIONS_DIALOG:
                    case CREDITS_DIALOG:
                        if (dialogue != null)
                            dialogue.update();
                        break;

                    case TYPING_GAME:
                        // The game ends when all beats are used, the final wait is over, no keys
                        // are pending or shown as missed, and paused is cleared. After a
                        // one-second pause, the score and combo are recorded only if tutorial is
                        // set.
                        if (typingGame.beatTime <= 0L
                            && typingGame.lastBeat <= 0L
                            && typingGame.pendingValues.isEmpty()
                            && typingGame.active.isEmpty()
                            && !typingGame.paused) {
                            ResourceUtils.sleep(1000L);
                            beginLoading();
                            typingGame.deallocate();

                            if (tutorial) {
                                scores[0][week] = typingGame.score;
                                scores[1][week] = typingGame.combo;
                            }
                            typingGame = null;

                            deallocate();
                            showWeekScores();
                            endLoading();
                        } else if (typingGame != null
                            && typingGame.mode == 2) {
                            // highlighted -1 starts a round. The keys shown as missed last round
                            // are cleared, and beatCount digit values and frames move into the
                            // pending lists, each from a random index below the pool size minus
                            // beatCount.
                            if (typingGame.highlighted == -1) {
                                typingGame.active.removeAllElements();
                                for (int i = 0; i < typingGame.beatCount; i++) {
                                    int j = ResourceUtils.randomInt(typingGame.sequence
                                        .size()
                                        - typingGame.beatCount);
                                    DanceScreen.moveElement(typingGame.sequence, j,
                                        typingGame.pendingValues);
                                    j = ResourceUtils.randomInt(typingGame.pendingPool
                                        .size()
                                        - typingGame.beatCount);
                                    DanceScreen.moveElement(typingGame.pendingPool, j,
                                        typingGame.pendingIndices);
                                }
                                typingGame.highlighted = 0;
                                typingGame.startTime = System.currentTimeMillis();
                            } else if (typingGame.highlighted > 4) {
                                if (typingGame.beatTime > 0L)
                                    typingGame.highlighted = -1;
                                else if (typingGame.lastBeat > 0L) {
                                    if (typingGame.startTime != -1L)
                                        typingGame.lastBeat -= System
                                            .currentTimeMillis()
                                            - typingGame.startTime;
                                    typingGame.startTime = System.currentTimeMillis();
                                } else if (!typingGame.active.isEmpty())
                                    typingGame.active.removeAllElements();
                                else if (typingGame.paused) {
                                    typingGame.lastBeat = 200L;
                                    typingGame.paused = false;
                                }
                            } else if (typingGame.lastBeat <= 0L) {
                                typingGame.highlighted = ++typingGame.highlighted % 6;
                                if (typingGame.highlighted == 4
                                    && !typingGame.pendingValues.isEmpty()) {
                                    typingGame.streak = 0;
                                    while (!typingGame.pendingValues.isEmpty()) {
                                        typingGame.active.addElement(typingGame.pendingIndices
                                            .elementAt(0));
                                        DanceScreen.moveElement(typingGame.pendingValues,
                                            0, typingGame.sequence);
                                        DanceScreen.moveElement(typingGame.pendingIndices,
                                            0, typingGame.pendingPool);
                                    }
                                }

                                // beatTime loses 450 ms per beat only while it is positive, and
                                // the dancer shifts sideways to a random x on each such beat.
                                if (typingGame.beatTime > 0L) {
                                    typingGame.dancer.setAlignedPosition(ResourceUtils.randomInRange(
                                        87, 90), 108, Graphics.TOP
                                        | Graphics.HCENTER);
                                    typingGame.beatTime -= 450L;
                                }

                                typingGame.lastBeat = 450L;
                                typingGame.startTime = System.currentTimeMillis();
                            } else if (typingGame.lastBeat > 0L) {
                                if (typingGame.startTime != -1L)
                                    typingGame.lastBeat -= System.currentTimeMillis()
                                        - typingGame.startTime;
                                typingGame.startTime = System.currentTimeMillis();
                            }
                        }
                        break;

                    case CATCH_GAME:
                        // The game ends when no notes remain to spawn, play is on, no falling
                        // notes or queued targets remain, and the message has risen to y 32.
                        if (catchGame.maxValue <= 0
                            && catchGame.mode == 2
                            && catchGame.items.isEmpty()
                            && catchGame.scores.isEmpty()
                            && catchGame.textY <= 32) {
                            ResourceUtils.sleep(1000L);
                            beginLoading();
                            catchGame.deallocate();

                            if (tutorial)
                                scores[2][week] = catchGame.score;
                            catchGame = null;

                            deallocate();
                            showWeekScores();
                            endLoading();
                        } else if (catchGame != null
                            && catchGame.mode == 2) {
                            // A note spawns when its time comes. Its key steps from the previous
                            // key by a random amount modulo 10, it starts at 197, and it takes a
                            // value from noteValues at a randomly advanced index. The next spawn
                            // time is set between minTime and maxTime, and maxValue counts the
                            // notes still to come.
                            if (catchGame.maxValue > 0
                                && System.currentTimeMillis() >= catchGame.startTime) {
                                final int[] item = new int[3];
                                catchGame.noteValue = ((catchGame.noteValue >= 0 ? catchGame.noteValue
                                    : 0)
                                    + ResourceUtils.randomInRange(1, 10)) % 10;
                                item[0] = catchGame.noteValue;
                                item[1] = 197;
                                catchGame.noteCount = (catchGame.noteCount + ResourceUtils
                                    .randomInRange(1, catchGame.noteValues.length))
                                    % catchGame.noteValues.length;
                                item[2] = catchGame.noteValues[catchGame.noteCount];
                                catchGame.items.addElement(item);
                                catchGame.startTime = System.currentTimeMillis()
                                    + ResourceUtils.randomInRange(catchGame.minTime,
                                        catchGame.maxTime);
                                --catchGame.maxValue;
                            }

                            // catchGame.scores is a queue of thresholds. When the notes left fall
                            // to the head value, or to zero, and no target is showing, a target
                            // key is chosen at x 197 and the head is removed.
                            if (!catchGame.scores.isEmpty()) {
                                final int i = ((Integer) catchGame.scores.elementAt(0))
                                    .intValue();

                                if ((catchGame.maxValue <= i || catchGame.maxValue <= 0)
                                    && catchGame.lastValue == -1) {
                                    catchGame.valueX = 197;
                                    final Vector vector = new Vector();

                                    // Starts from all ten digits and removes the keys of up to
                                    // five leading falling notes. Falling keys 3 and 7, for
                                    // example, leave eight choices.
                                    for (int j = 0; j < 10; j++)
                                        vector.addElement(new Integer(j));

                                    int k = catchGame.items.size();
                                    k = k < 5 ? k : 5;

                                    // Avoid keys used by the lowest falling notes.
                                    for (int l = 0; l < k; l++) {
                                        final int[] item = (int[]) catchGame.items.elementAt(l);
                                        final int m = item[0];

                                        for (int j1 = vector.size(), k1 = 0; k1 < j1; k1++) {
                                            if (m == ((Integer) vector.elementAt(k1)).intValue()) {
                                                vector.removeElementAt(k1);
                                                break;
                                            }
                                        }
                                    }

                                    catchGame.lastValue = ((Integer) vector
                                        .elementAt(ResourceUtils.randomInt(vector.size())))
                                        .intValue();
                                    catchGame.scores.removeElementAt(0);
                                }
                            }

                            // The counter is reset every tick, so this runs each frame.
                            catchGame.itemCounter++;
                            catchGame.itemCounter = 0;
                            if (catchGame.itemCounter == 0) {
                                // Falling notes move first. The target then moves left by
                                // hitNoteSpeed, and reaching x 69 or less counts as a miss, which
                                // shows the default text in red starting at y 71.
                                catchGame.updateItems();

                                if (catchGame.lastValue != -1) {
                                    if (catchGame.valueX <= 69) {
                                        catchGame.lastValue = -1;
                                        catchGame.message = catchGame.defaultText;
                                        catchGame.textColor = 0xFF0000;
                                        catchGame.textY = 71;
                                    }
                                    catchGame.valueX -= catchGame.hitNoteSpeed;
                                }

                                // The message rises 4 pixels per tick until it reaches 32, and the
                                // end check waits for that.
                                if (catchGame.textY > 32)
                                    catchGame.textY -= 4;
                            }
                        }
                        break;

                    case BALANCE_GAME:
                        // The game ends once the bar width is used up and the last points label
                        // has risen to y 57. After a one-second pause the count is recorded only
                        // if tutorial is set.
                        if (balanceGame.barFillWidth <= 0
                            && balanceGame.valueY <= 57) {
                            ResourceUtils.sleep(1000L);
                            beginLoading();
                            balanceGame.deallocate();

                            if (tutorial)
                                scores[3][week] = balanceGame.count;
                            balanceGame = null;

                            deallocate();
                            showWeekScores();
                            endLoading();
                        } else if (balanceGame != null
                            && balanceGame.mode == 2) {
                            // A press counts only with the expected key: 2 while animating and 8
                            // otherwise. Each accepted press flips animating, so the expected key
                            // alternates.
                            if (balanceGame.barFillWidth > 0
                                && (balanceGame.animating && balanceGame.lastKey == KEY_NUM2 || !balanceGame.animating
                                    && balanceGame.lastKey == KEY_NUM8)) {
                                // Points depend on the fill height at the press. Over 120 gives
                                // twice the excess plus 10, so height 150 gives 70. Over 80 gives
                                // 10, over 40 gives 5, and anything lower gives 1. The shift
                                // applies after the subtraction.
                                balanceGame.value = 1;

                                if (balanceGame.barFillHeight > 120)
                                    balanceGame.value = (balanceGame.barFillHeight - 120 << 1) + 10;
                                else if (balanceGame.barFillHeight > 80)
                                    balanceGame.value = 10;
                                else if (balanceGame.barFillHeight > 40)
                                    balanceGame.value = 5;

                                // After scoring, the fill restarts at 0, the label starts at y 96
                                // and the width shrinks by 4. With no other losses, 30 accepted
                                // presses use up the full 120.
                                balanceGame.count += balanceGame.value;
                                balanceGame.valueY = 96;
                                balanceGame.barFillHeight = 0;
                                balanceGame.animating = !balanceGame.animating;
                                balanceGame.frame = balanceGame.phase;
                                balanceGame.barFillWidth -= 4;
                                balanceGame.barOffsetX = 123 - balanceGame.barFillWidth;
                                balanceGame.locked = !balanceGame.locked;
                                balanceGame.lastKey = 0;
                            }

                            // The counter is reset every tick, so this runs each frame.
                            balanceGame.barCounter++;
                            balanceGame.barCounter = 0;
                            if (balanceGame.barCounter == 0) {
                                if (balanceGame.barFillWidth > 0) {
                                    // The fill moves by frame each tick and bounces between 0 and
                                    // 160. At the bottom it restarts upward, and once any width
                                    // has been spent each bottom also costs 4 of width. With phase
                                    // 10, a climb from 0 to 160 takes 16 ticks.
                                    balanceGame.barFillHeight += balanceGame.frame;

                                    if (balanceGame.barFillHeight <= 0) {
                                        balanceGame.barFillHeight = 0;
                                        balanceGame.frame = balanceGame.phase;
                                        if (balanceGame.barFillWidth < 120) {
                                            balanceGame.barFillWidth -= 4;
                                            balanceGame.barOffsetX = 123 - balanceGame.barFillWidth;
                                        }
                                    } else if (balanceGame.barFillHeight >= 160) {
                                        balanceGame.barFillHeight = 160;
                                        balanceGame.frame = -balanceGame.phase;
                                    }

                                    // While animating, the offset follows the fill down from 163.
                                    // Otherwise it stays at 3.
                                    balanceGame.barOffsetY = balanceGame.animating ? 163 - balanceGame.barFillHeight
                                        : 3;
                                } else
                                    balanceGame.barFillHeight = 0;
                            }

                            // Every third tick the figure steps one frame toward 2 while locked
                            // and toward 0 otherwise, within frames 0 to 2. A locked figure
                            // already at 2 unlocks once the width is used up.
                            balanceGame.figureIndex = ++balanceGame.figureIndex % 3;
                            if (balanceGame.figureIndex == 0) {
                                int joint = balanceGame.figure.getFrame();

                                if (balanceGame.locked
                                    && joint < 2)
                                    ++joint;
                                else if (!balanceGame.locked
                                    && joint > 0)
                                    --joint;
                                else if (balanceGame.locked
                                    && balanceGame.barFillWidth <= 0)
                                    balanceGame.locked = false;
                                balanceGame.figure.setFrame(joint);
                            }

                            balanceGame.valueCounter++;
                            balanceGame.valueCounter = 0;
                            // The label rises 4 pixels per tick from 96 while above 57, so it
                            // stops at 56 after ten ticks.
                            if (balanceGame.valueCounter == 0
                                && balanceGame.valueY > 57)
                                balanceGame.valueY -= 4;
                        }
                        break;
                }

                // Repaints on every pass, including passes in which the state did nothing.
                repaint();
                serviceRepaints();
                // Paces the loop toward a 10 ms frame, using the time this pass took.
                ResourceUtils.sleepRemaining(10L, System.currentTimeMillis() - timestamp);
            } catch (RuntimeException e) {
            }
        }
        // Clears thread while holding the same lock as showNotify. If the canvas was shown again
        // while this loop was ending, showNotify found the old thread and started none, so a new
        // one is started here.
        synchronized (this) {
            thread = null;
            if (running)
                showNotify();
        }
    }

    protected final void drawContent(final Graphics g) {
        // A painting error is caught, so one bad frame does not escape the paint call.
        try {
            // While busy only the waiting screen is painted, whatever the mode.
            if (busy) {
                g.setColor(0xFFFF99);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setFont(font);
                g.setColor(0x662299);
                g.drawString("Please wait...", CENTER_X, 104, Graphics.TOP
                    | Graphics.HCENTER);
                return;
            }

            switch (mode) {
                default:
                    break;

                case LOADING:
                case SPLASH:
                    if (backgroundImage != null) {
                        // White behind the logo while loading and black behind the splash. The
                        // image is centred vertically.
                        g.setColor(mode == LOADING ? 0xFFFFFF : 0);
                        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.drawImage(backgroundImage, CENTER_X,
                            (SCREEN_HEIGHT - backgroundImage.getHeight()) / 2,
                            Graphics.TOP | Graphics.HCENTER);
                    }
                    break;

                case MAIN_MENU:
                    g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    g.setColor(0x662299);
                    // Purple panel behind the menu. The arrows sit at x 49 - offset and x 122 +
                    // offset, so they spread apart as the offset grows.
                    g.fillRoundRect(14, 124, 148, 52, 30, 30);
                    arrows.setFrame(0);
                    arrows.setAlignedPosition(CENTER_X - 39 - arrowOffset, 136,
                        Graphics.TOP | Graphics.LEFT);
                    arrows.paint(g);
                    arrows.setFrame(1);
                    arrows.setAlignedPosition(CENTER_X + 34 + arrowOffset, 136,
                        Graphics.TOP | Graphics.LEFT);
                    arrows.paint(g);

                    if (title != null) {
                        g.setColor(0xFFCC00);
                        g.setFont(font);
                        g.drawString(title, CENTER_X, 135, Graphics.TOP
                            | Graphics.HCENTER);
                    }
                    mainMenu.paint(g);
                    drawSoftKeys(g);
                    break;

                case SETUP_SCREEN:
                    if (setupScreen.loaded) {
                        g.drawImage(setupScreen.backgroundImage, 0, 0,
                            Graphics.TOP | Graphics.LEFT);
                        g.setFont(setupScreen.font);
                        g.setColor(0x662299);
                        g.drawString(setupScreen.title, CENTER_X, 6,
                            Graphics.TOP | Graphics.HCENTER);

                        // Each setup step draws its own panel. Modes -1 and 1 share the name entry
                        // view, and 5 and 6 share the confirmation text.
                        switch (setupScreen.mode) {
                            default:
                                break;

                            case -1:
                            case 1:
                                g.setColor(0x662299);
                                g.fillRect(65, 46, 47, 47);
                                g.fillRect(27, 115, 121, 53);
                                setupScreen.drawName(g, 63);
                                setupScreen.nameEntry.paint(g);
                                break;

                            case 2:
                                g.setColor(0x662299);
                                g.fillRect(65, 46, 47, 47);
                                g.fillRect(27, 115, 121, 53);
                                setupScreen.drawName(g, 63);
                                setupScreen.arrows.setFrame(0);
                                setupScreen.arrows.setAlignedPosition(
                                    57 - setupScreen.arrowOffset, 136,
                                    Graphics.TOP | Graphics.LEFT);
                                setupScreen.arrows.paint(g);
                                setupScreen.arrows.setFrame(1);
                                setupScreen.arrows.setAlignedPosition(
                                    114 + setupScreen.arrowOffset, 136,
                                    Graphics.TOP | Graphics.LEFT);
                                setupScreen.arrows.paint(g);
                                setupScreen.difficultyMenu.paint(g);
                                break;

                            case 3:
                                g.setColor(0x662299);
                                g.fillRect(65, 46, 47, 47);
                                g.fillRect(27, 115, 121, 53);
                                setupScreen.drawName(g, 63);
                                setupScreen.arrows.setFrame(0);
                                setupScreen.arrows.setAlignedPosition(
                                    60 - setupScreen.arrowOffset, 136,
                                    Graphics.TOP | Graphics.LEFT);
                                setupScreen.arrows.paint(g);
                                setupScreen.arrows.setFrame(1);
                                setupScreen.arrows.setAlignedPosition(
                                    111 + setupScreen.arrowOffset, 136,
                                    Graphics.TOP | Graphics.LEFT);
                                setupScreen.arrows.paint(g);
                                setupScreen.characterMenu.paint(g);
                                break;

                            case 4:
                                setupScreen.drawName(g, 95);
                                setupScreen.drawPicture(g, 69, 50);
                                setupScreen.drawValue(g, setupScreen.speed, 21, 135);
                                setupScreen.drawValue(g, setupScreen.volume, 68, 135);
                                setupScreen.drawValue(g, setupScreen.tempo, 115, 135);

                                // Highlight the selected column.
                                g.setColor(0x00FFFF);
                                // Columns are 47 pixels apart from x 19, so columns 0, 1 and 2 are
                                // outlined at 19, 66 and 113. The second rectangle is one pixel
                                // larger on each side, which thickens the outline.
                                g.drawRoundRect(19 + setupScreen.selectedColumn * 47,
                                    115, 42, 52, 19, 19);
                                g.drawRoundRect(19 + setupScreen.selectedColumn * 47 - 1,
                                    114, 44, 54, 19, 19);

                                setupScreen.valueArrows.setFrame(0);
                                setupScreen.valueArrows.setAlignedPosition(
                                    37 + setupScreen.selectedColumn * 47,
                                    128 - setupScreen.arrowOffset,
                                    Graphics.TOP | Graphics.LEFT);
                                setupScreen.valueArrows.paint(g);
                                setupScreen.valueArrows.setFrame(1);
                                setupScreen.valueArrows.setAlignedPosition(
                                    37 + setupScreen.selectedColumn * 47,
                                    151 + setupScreen.arrowOffset,
                                    Graphics.TOP | Graphics.LEFT);
                                setupScreen.valueArrows.paint(g);
                                break;

                            case 5:
                            case 6:
                                g.setColor(0x662299);
                                g.fillRect(27, 115, 121, 53);
                                setupScreen.drawName(g, 95);
                                setupScreen.drawPicture(g, 69, 50);
                                g.setFont(setupScreen.font);
                                g.setColor(0xFFCC00);
                                g.drawString(setupScreen.confirmLine1, CENTER_X, 129,
                                    Graphics.TOP | Graphics.HCENTER);
                                g.drawString(setupScreen.confirmLine2, CENTER_X, 144,
                                    Graphics.TOP | Graphics.HCENTER);
                                break;
                        }
                        GameMidlet.getCanvas().drawSoftKeys(g);
                    }
                    break;

                case WEEK_STATUS:
                case HIGH_SCORE_DIALOG:
                case INSTRUCTIONS_DIALOG:
                case CREDITS_DIALOG:
                    dialogue.paint(g);
                    // Dialogue mode 1 adds a week label at the top right. It is drawn in black,
                    // then in white one pixel up and left, giving a shadow.
                    if (dialogue.mode == 1) {
                        g.setFont(font);
                        g.setColor(0);
                        g.drawString(new StringBuffer("Week ").append(week + 1)
                            .toString(), 173, 3, Graphics.TOP | Graphics.RIGHT);
                        g.setColor(0xFFFFFF);
                        g.drawString(new StringBuffer("Week ").append(week + 1)
                            .toString(), 172, 2, Graphics.TOP | Graphics.RIGHT);
                    }
                    break;

                case TYPING_GAME:
                    typingGame.paint(g);
                    break;

                case CATCH_GAME:
                    catchGame.paint(g);
                    break;

                case BALANCE_GAME:
                    balanceGame.paint(g);
                    break;

                // Ready and menu states draw the game first and the dialogue over it.
                case TYPING_READY:
                case TYPING_MENU:
                    typingGame.paint(g);
                    dialogue.paint(g);
                    break;

                case CATCH_READY:
                case CATCH_MENU:
                    catchGame.paint(g);
                    dialogue.paint(g);
                    break;

                case BALANCE_READY:
                case BALANCE_MENU:
                    balanceGame.paint(g);
                    dialogue.paint(g);
                    break;

                // Paused states draw the frozen game with the hint on top.
                case TYPING_PAUSED:
                    typingGame.paint(g);
                    drawHint(g);
                    break;

                case CATCH_PAUSED:
                    catchGame.paint(g);
                    drawHint(g);
                    break;

                case BALANCE_PAUSED:
                    balanceGame.paint(g);
                    drawHint(g);
                    break;
            }
        } catch (RuntimeException e) {
        }
    }

    /**
     * Draws the soft key labels.
     */
    public final void drawSoftKeys(final Graphics g) {
        g.setFont(font);
        g.setColor(0);

        // While an exit is armed, the hint replaces both soft key labels.
        if (exitPending && hint != null)
            g.drawString(hint, CENTER_X, SCREEN_HEIGHT - 3, Graphics.BOTTOM | Graphics.HCENTER);
        else {
            if (leftSoftKey != null)
                g.drawString(leftSoftKey, 3, SCREEN_HEIGHT - 3, Graphics.BOTTOM | Graphics.LEFT);
            if (rightSoftKey != null)
                g.drawString(rightSoftKey, 172, SCREEN_HEIGHT - 3, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Draws the hint at the top of the screen.
     * 
     * @param g Graphics object
     */
    private void drawHint(final Graphics g) {
        // Shadowed like the week label: black one pixel right and down, then white.
        if (hint != null) {
            g.setFont(font);
            g.setColor(0);
            g.drawString(hint, CENTER_X + 1, 2, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0xFFFFFF);
            g.drawString(hint, CENTER_X, 1, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
