/*
 * Runs a snake game on a fixed 20-by-22 grid. A main-thread Handler keeps reposting one tick
 * Runnable: in STARTING it counts down once a second, and in RUNNING it calls step, which moves
 * the head, handles walls, collisions and eaten items, and ages timed items and effects. The
 * public controls move the game between STATE values, and each path removes pending ticks before
 * posting new ones, so only one loop runs. Score changes go through setScore to the listener, and
 * to preferences when the best is beaten. onDraw paints the board, items, snake and a message for
 * the current state.
 */
package com.welrovan.smart.android.beta.snakegame;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The snake board. The snake moves one cell per tick; apples make it grow and score, the yellow
 * booster scores more but only lies for a while, the shield lets the snake pass through walls and
 * itself, the snail slows it down. The best score is kept in preferences.
 */
public class GameView extends View {

    /**
     * SharedPreferences file and key that keep the best score across launches.
     */
    private static final String PREFS = "SnakeGame";
    private static final String KEY_BEST = "best_score";

    private static final int COLUMNS = 20;
    private static final int ROWS = 22;
    /**
     * Tick delays in milliseconds: the starting speed, the fastest allowed, and the fixed speed
     * while the slow effect lasts.
     */
    private static final long TICK_START = 220;
    private static final long TICK_MIN = 90;
    private static final long TICK_SLOW = 360;
    private static final int STARTING_COUNT = 3;
    /**
     * Shield and slow effects last 60 moves; timed items stay on the board for 45 moves.
     */
    private static final int EFFECT_STEPS = 60;
    private static final int BOOSTER_STEPS = 45;

    public enum STATE {
        IDLE,
        /**
         * start sets INIT and countDown replaces it with STARTING straight away, so listeners see
         * INIT just before the countdown.
         */
        INIT,
        STARTING,
        RUNNING,
        PAUSED,
        OVER
    }

    private enum DIR {
        LEFT(-1, 0), RIGHT(1, 0), UP(0, -1), DOWN(0, 1);

        final int dx, dy;

        DIR(int dx, int dy) {
            this.dx = dx;
            this.dy = dy;
        }

        /**
         * True only for the reverse direction, whose components cancel: LEFT and RIGHT give -1+1 =
         * 0 and 0+0 = 0.
         */
        boolean opposite(DIR other) {
            return dx + other.dx == 0 && dy + other.dy == 0;
        }
    }

    private enum ITEM {
        APPLE, BOOSTER, SHIELD, SLOWER
    }

    public interface IScoreUpdateListener {
        void onScoreUpdate(long score);

        /**
         * brokenLocal is true when this game has raised the stored best score.
         */
        void onBestScoreUpdate(long bestScore, boolean brokenLocal);

        void onStateChange(STATE state);
    }

    /**
     * Colours and optional face bitmaps used by onDraw; a null face falls back to the bundled
     * image.
     */
    public static class GameColor {
        public int colorbgGame = 0xFF1B2430;
        public int colorApple = 0xFFE53935;
        public int colorBorder1 = 0xFF37474F;
        public int colorBorder2 = 0xFF263238;
        public int colorBooster = 0xFFFDD835;
        public int colorSnakeShield1 = 0xFF4FC3F7;
        public int colorSnakeShield2 = 0xFF0288D1;
        public int colorSnake1 = 0xFF66BB6A;
        public int colorSnake2 = 0xFF388E3C;
        public int colorController = 0xFF546E7A;
        public int colorStatusBar = 0xFF263238;
        public Bitmap snakeFace;
        public Bitmap snakeFaceShild;

        public GameColor() {
        }
    }

    private static class Cell {
        final int x, y;

        Cell(int x, int y) {
            this.x = x;
            this.y = y;
        }

        boolean same(int ox, int oy) {
            return x == ox && y == oy;
        }
    }

    private static class Item {
        final ITEM type;
        final Cell cell;
        /**
         * Moves left before the item disappears; 0 means it never expires, which is how apples are
         * placed.
         */
        int stepsLeft;

        Item(ITEM type, Cell cell, int stepsLeft) {
            this.type = type;
            this.cell = cell;
            this.stepsLeft = stepsLeft;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * Snake cells, with the head at the front and the tail at the back.
     */
    private final ArrayDeque<Cell> snake = new ArrayDeque<>();
    private final List<Item> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Rect bitmapRect = new Rect();

    private GameColor gameColor = new GameColor();
    private Bitmap faceDefault, faceShieldDefault, shieldIcon, slowerIcon;
    private IScoreUpdateListener listener;

    private STATE state = STATE.IDLE;
    private DIR direction = DIR.RIGHT;
    private DIR nextDirection = DIR.RIGHT;
    private long score = 0;
    private long hightscore;
    private boolean brokenHighscore = false;
    private int startingCount = 0;
    private int shieldSteps = 0;
    private int slowerSteps = 0;
    private String infoText = null;
    private int infoSteps = 0;

    private final int cellSize;
    private final int boardWidth, boardHeight;

    /**
     * Only STARTING and RUNNING do work; in any other state a stray tick does nothing and is not
     * reposted.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Counts 3, 2, 1 one second apart. When the count reaches zero the state becomes
            // RUNNING and the next tick is posted at game speed.
            if (state == STATE.STARTING) {
                startingCount--;
                if (startingCount <= 0) {
                    setState(STATE.RUNNING);
                } else {
                    invalidate();
                }
                handler.postDelayed(this, state == STATE.RUNNING ? currentTick() : 1000);
            } else if (state == STATE.RUNNING) {
                step();
                // step may end the game, and rescheduling only while still RUNNING stops the loop
                // after a crash.
                if (state == STATE.RUNNING) {
                    handler.postDelayed(this, currentTick());
                }
            }
        }
    };

    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int side = Math.min(dm.widthPixels, dm.heightPixels);
        // Cell size comes from the shorter display side, not from the view size. On a 1080px-wide
        // screen cells are 54px and the board is 1080x1188.
        cellSize = Math.max(1, side / COLUMNS);
        boardWidth = cellSize * COLUMNS;
        boardHeight = cellSize * ROWS;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(cellSize * 1.1f);
        hightscore = prefs().getLong(KEY_BEST, 0);
        faceDefault = BitmapFactory.decodeResource(getResources(), R.drawable.game_snake_face);
        faceShieldDefault = BitmapFactory.decodeResource(getResources(), R.drawable.game_snake_shield_face);
        shieldIcon = BitmapFactory.decodeResource(getResources(), R.drawable.game_shiled);
        slowerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.snail_slower);
        setClickable(true);
        newBoard();
    }

    /**
     * On API 23 and later, true when the active network has cellular, Wi-Fi or Ethernet transport;
     * before that, true when the active network is connected. Any exception reports false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                if (network == null) return false;
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities == null) return false;
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getmyWidth() {
        return boardWidth;
    }

    public int getmyHeight() {
        return boardHeight;
    }

    public long getHightscore() {
        return hightscore;
    }

    public long getscore() {
        return score;
    }

    public STATE getState() {
        return state;
    }

    public boolean isRunningOrStarting() {
        return state == STATE.RUNNING || state == STATE.STARTING;
    }

    public void setGameColor(GameColor color) {
        if (color != null) gameColor = color;
        invalidate();
    }

    /**
     * Pushes the current score and best at once, so a newly attached listener starts in step with
     * the game.
     */
    public void setIScoreUpdateListener(IScoreUpdateListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onScoreUpdate(score);
            listener.onBestScoreUpdate(hightscore, false);
        }
    }

    public void right2left(View v) {
        turn(DIR.LEFT);
    }

    public void left2right(View v) {
        turn(DIR.RIGHT);
    }

    public void bottom2top(View v) {
        turn(DIR.UP);
    }

    public void top2bottom(View v) {
        turn(DIR.DOWN);
    }

    /**
     * From IDLE or OVER a direction starts a new game heading that way; from PAUSED it resumes.
     */
    private void turn(DIR dir) {
        if (state == STATE.IDLE || state == STATE.OVER) {
            nextDirection = dir;
            start();
            return;
        }
        if (state == STATE.PAUSED) {
            resume();
        }
        // The check is against the direction of the last move, and each accepted turn overwrites
        // nextDirection, so of several turns within one tick only the latest is kept.
        if (!dir.opposite(direction)) {
            nextDirection = dir;
        }
    }

    /**
     * Starts a new game from the idle or finished board, pauses a running one and resumes a paused
     * one.
     */
    public void onPlayButton() {
        switch (state) {
            case IDLE:
            case OVER:
                start();
                break;
            case PAUSED:
                resume();
                break;
            default:
                pause();
                break;
        }
    }

    /**
     * Starts over at once with a fresh board and countdown, whatever the state.
     */
    public void restart() {
        handler.removeCallbacks(tick);
        newBoard();
        start();
    }

    /**
     * Drops the game in play and shows a new board waiting to be started.
     */
    public void onReset() {
        handler.removeCallbacks(tick);
        newBoard();
        setState(STATE.IDLE);
    }

    /**
     * Pauses only a game that is starting or running, leaving IDLE, OVER and PAUSED as they are.
     */
    public void onHide() {
        if (isRunningOrStarting()) pause();
    }

    private void start() {
        handler.removeCallbacks(tick);
        if (state == STATE.OVER || state == STATE.IDLE) {
            // newBoard resets the direction to RIGHT, so the requested direction is saved first.
            // It is restored unless it is LEFT, which would reverse into the body lying left of
            // the head.
            DIR dir = nextDirection;
            newBoard();
            if (!dir.opposite(DIR.RIGHT)) nextDirection = dir;
        }
        setState(STATE.INIT);
        countDown();
    }

    private void resume() {
        handler.removeCallbacks(tick);
        // Resuming also runs the three-second countdown, so play never restarts instantly.
        countDown();
    }

    private void countDown() {
        startingCount = STARTING_COUNT;
        setState(STATE.STARTING);
        handler.postDelayed(tick, 1000);
    }

    private void pause() {
        handler.removeCallbacks(tick);
        setState(STATE.PAUSED);
    }

    private void setState(STATE newState) {
        state = newState;
        invalidate();
        if (listener != null) listener.onStateChange(newState);
    }

    /**
     * Lays a three-cell snake on columns 2 to 4 of the middle row, with the head at column 4
     * facing right. Also clears items and effects, zeroes the score and places one apple.
     */
    private void newBoard() {
        snake.clear();
        items.clear();
        int y = ROWS / 2;
        for (int i = 0; i < 3; i++) {
            snake.addFirst(new Cell(2 + i, y));
        }
        direction = DIR.RIGHT;
        nextDirection = DIR.RIGHT;
        shieldSteps = 0;
        slowerSteps = 0;
        infoText = null;
        infoSteps = 0;
        brokenHighscore = false;
        setScore(0);
        placeItem(ITEM.APPLE, 0);
        invalidate();
    }

    private long currentTick() {
        if (slowerSteps > 0) return TICK_SLOW;
        // Each point cuts 4ms from 220ms: score 10 gives 180ms, and from score 33 on (220-132 =
        // 88) the 90ms floor applies.
        return Math.max(TICK_MIN, TICK_START - score * 4);
    }

    private void setScore(long value) {
        score = value;
        if (listener != null) listener.onScoreUpdate(score);
        // The best score is saved as soon as the score passes it, so it persists even if the game
        // is never finished.
        if (score > hightscore) {
            hightscore = score;
            brokenHighscore = true;
            prefs().edit().putLong(KEY_BEST, hightscore).apply();
            if (listener != null) listener.onBestScoreUpdate(hightscore, true);
        }
    }

    private void step() {
        // The queued direction is committed only here, once per move.
        direction = nextDirection;
        Cell head = snake.peekFirst();
        int nx = head.x + direction.dx;
        int ny = head.y + direction.dy;
        boolean shield = shieldSteps > 0;
        // Without a shield, leaving the grid ends the game. With one, the head wraps to the
        // opposite edge: nx = -1 becomes (-1+20)%20 = 19.
        if (nx < 0 || ny < 0 || nx >= COLUMNS || ny >= ROWS) {
            if (!shield) {
                gameOver();
                return;
            }
            nx = (nx + COLUMNS) % COLUMNS;
            ny = (ny + ROWS) % ROWS;
        }
        Item eaten = itemAt(nx, ny);
        // Only apples and boosters lengthen the snake.
        boolean grow = eaten != null && (eaten.type == ITEM.APPLE || eaten.type == ITEM.BOOSTER);
        // When the snake does not grow, its tail leaves its cell on this move, so the head may
        // enter that cell; when it grows, the tail stays and counts as a hit.
        if (!shield && hitsBody(nx, ny, !grow)) {
            gameOver();
            return;
        }
        snake.addFirst(new Cell(nx, ny));
        if (!grow) snake.removeLast();

        // Effect counters drop before onEat below sets them, so a shield or snail eaten on this
        // move lasts the full 60 moves.
        if (shieldSteps > 0) shieldSteps--;
        if (slowerSteps > 0) slowerSteps--;
        if (infoSteps > 0 && --infoSteps == 0) infoText = null;

        Iterator<Item> it = items.iterator();
        while (it.hasNext()) {
            Item item = it.next();
            // Timed items lose one move each and vanish at zero. The eaten item is skipped because
            // it is removed below, and apples at 0 never expire.
            if (item != eaten && item.stepsLeft > 0 && --item.stepsLeft == 0) it.remove();
        }

        if (eaten != null) {
            items.remove(eaten);
            onEat(eaten.type);
        }
        invalidate();
    }

    private void onEat(ITEM type) {
        switch (type) {
            case APPLE:
                setScore(score + 1);
                placeItem(ITEM.APPLE, 0);
                // A new apple always replaces the eaten one, then at most one bonus follows. A
                // booster appears with a 1-in-4 chance; otherwise a shield when the score is a
                // multiple of 7, otherwise a snail when it is a multiple of 11. Each appears only
                // if none of its kind is on the board.
                if (!hasItem(ITEM.BOOSTER) && random.nextInt(4) == 0) {
                    placeItem(ITEM.BOOSTER, BOOSTER_STEPS);
                    info(R.string.game_info_clock);
                } else if (score % 7 == 0 && !hasItem(ITEM.SHIELD)) {
                    placeItem(ITEM.SHIELD, BOOSTER_STEPS);
                } else if (score % 11 == 0 && !hasItem(ITEM.SLOWER)) {
                    placeItem(ITEM.SLOWER, BOOSTER_STEPS);
                }
                break;
            case BOOSTER:
                // A booster is worth five points, and step has already lengthened the snake for it
                // as for an apple.
                setScore(score + 5);
                info(R.string.game_info_yello);
                break;
            case SHIELD:
                shieldSteps = EFFECT_STEPS;
                info(R.string.game_info_red);
                break;
            case SLOWER:
                slowerSteps = EFFECT_STEPS;
                info(R.string.game_info_slower);
                break;
        }
    }

    private void info(int res) {
        infoText = getResources().getString(res);
        // The message stays for 15 moves; step clears it when the count reaches zero.
        infoSteps = 15;
    }

    private void gameOver() {
        handler.removeCallbacks(tick);
        // The final best score, and whether this game set it, are reported before the state
        // changes to OVER.
        if (listener != null) listener.onBestScoreUpdate(hightscore, brokenHighscore);
        setState(STATE.OVER);
    }

    /**
     * True when (x, y) lies on the snake. With tailMoves the tail cell is not counted, because the
     * tail leaves it on this move.
     */
    private boolean hitsBody(int x, int y, boolean tailMoves) {
        Cell tail = snake.peekLast();
        for (Cell c : snake) {
            if (c.same(x, y)) {
                return !(tailMoves && c == tail);
            }
        }
        return false;
    }

    private Item itemAt(int x, int y) {
        for (Item item : items) {
            if (item.cell.same(x, y)) return item;
        }
        return null;
    }

    private boolean hasItem(ITEM type) {
        for (Item item : items) {
            if (item.type == type) return true;
        }
        return false;
    }

    /**
     * Picks uniformly among cells free of both snake and items; when no cell is free, nothing is
     * placed.
     */
    private void placeItem(ITEM type, int steps) {
        List<Cell> free = new ArrayList<>();
        for (int x = 0; x < COLUMNS; x++) {
            for (int y = 0; y < ROWS; y++) {
                if (!hitsBody(x, y, false) && itemAt(x, y) == null) free.add(new Cell(x, y));
            }
        }
        if (free.isEmpty()) return;
        items.add(new Item(type, free.get(random.nextInt(free.size())), steps));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Lifting a finger while the game is idle, paused or over acts as the play button. During
        // play, touches fall through to the default handling.
        if (event.getAction() == MotionEvent.ACTION_UP && !isRunningOrStarting()) {
            onPlayButton();
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isRunningOrStarting()) pause();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(gameColor.colorbgGame);
        // The board is drawn from the top-left at its fixed cell size, whatever the view's own
        // size.
        canvas.drawRect(0, 0, boardWidth, boardHeight, paint);

        for (int x = 0; x < COLUMNS; x++) {
            for (int y = 0; y < ROWS; y++) {
                // Only the outer ring of cells gets the checkered border. It is drawn at alpha 60,
                // and alpha is set back to 255 so later fills stay opaque.
                if (x == 0 || y == 0 || x == COLUMNS - 1 || y == ROWS - 1) {
                    paint.setColor((x + y) % 2 == 0 ? gameColor.colorBorder1 : gameColor.colorBorder2);
                    paint.setAlpha(60);
                    canvas.drawRect(x * cellSize, y * cellSize, (x + 1) * cellSize, (y + 1) * cellSize, paint);
                    paint.setAlpha(255);
                }
            }
        }

        for (Item item : items) {
            // Items are inset by 10% of a cell and snake cells by 5%, leaving gaps between
            // neighbours.
            cellRect(item.cell, 0.1f);
            switch (item.type) {
                case APPLE:
                    paint.setColor(gameColor.colorApple);
                    canvas.drawOval(rect, paint);
                    break;
                case BOOSTER:
                    paint.setColor(gameColor.colorBooster);
                    canvas.drawOval(rect, paint);
                    break;
                case SHIELD:
                    drawBitmap(canvas, shieldIcon, gameColor.colorSnakeShield1);
                    break;
                case SLOWER:
                    drawBitmap(canvas, slowerIcon, gameColor.colorBooster);
                    break;
            }
        }

        boolean shield = shieldSteps > 0;
        int i = 0;
        Cell head = snake.peekFirst();
        for (Cell c : snake) {
            cellRect(c, 0.05f);
            if (c == head) {
                // The head uses the theme face when one is supplied and the bundled one otherwise,
                // switching to the shield face while the shield lasts.
                Bitmap face = shield ? (gameColor.snakeFaceShild != null ? gameColor.snakeFaceShild : faceShieldDefault)
                        : (gameColor.snakeFace != null ? gameColor.snakeFace : faceDefault);
                drawBitmap(canvas, face, shield ? gameColor.colorSnakeShield1 : gameColor.colorSnake1);
            } else {
                if (shield) {
                    // Body segments alternate two colours by their position from the head. i also
                    // counts the head, so the first body segment takes the second colour.
                    paint.setColor(i % 2 == 0 ? gameColor.colorSnakeShield1 : gameColor.colorSnakeShield2);
                } else {
                    paint.setColor(i % 2 == 0 ? gameColor.colorSnake1 : gameColor.colorSnake2);
                }
                canvas.drawRoundRect(rect, cellSize / 4f, cellSize / 4f, paint);
            }
            i++;
        }

        float cx = boardWidth / 2f;
        float cy = boardHeight / 2f;
        switch (state) {
            case IDLE:
                drawMessage(canvas, getResources().getString(R.string.game_new_start),
                        getResources().getString(R.string.game_new_start_tap), cx, cy);
                break;
            case STARTING:
                drawMessage(canvas, getResources().getString(R.string.game_starting),
                        String.valueOf(Math.max(1, startingCount)), cx, cy);
                break;
            case PAUSED:
                drawMessage(canvas, getResources().getString(R.string.game_paused),
                        getResources().getString(R.string.game_paused_tap), cx, cy);
                break;
            case OVER:
                drawMessage(canvas, getResources().getString(R.string.game_over),
                        getResources().getString(R.string.game_over_scores, score), cx, cy);
                // Every size change is put back to 1.1 cells, because textPaint is shared by all
                // the text drawn here.
                textPaint.setTextSize(cellSize * 0.8f);
                canvas.drawText(getResources().getString(R.string.game_over_tap), cx, cy + cellSize * 3f, textPaint);
                textPaint.setTextSize(cellSize * 1.1f);
                break;
            case RUNNING:
                if (infoText != null) {
                    textPaint.setTextSize(cellSize * 0.8f);
                    canvas.drawText(infoText, cx, cellSize * 1.6f, textPaint);
                    textPaint.setTextSize(cellSize * 1.1f);
                }
                if (shieldSteps > 0 || slowerSteps > 0) {
                    textPaint.setTextSize(cellSize * 0.7f);
                    // Shows the longer of the two remaining effect counts, in moves.
                    canvas.drawText(getResources().getString(R.string.game_clock, Math.max(shieldSteps, slowerSteps)),
                            cx, boardHeight - cellSize * 0.6f, textPaint);
                    textPaint.setTextSize(cellSize * 1.1f);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the shared rect to the cell's pixel bounds, shrunk by inset cells on each side. Cell
     * (2, 3) at 54px with inset 0.1 gives 113.4, 167.4 to 156.6, 210.6.
     */
    private void cellRect(Cell c, float inset) {
        float in = cellSize * inset;
        rect.set(c.x * cellSize + in, c.y * cellSize + in, (c.x + 1) * cellSize - in, (c.y + 1) * cellSize - in);
    }

    /**
     * Stretches the whole bitmap into the current rect; when the bitmap is null, a rounded square
     * in the fallback colour is drawn instead.
     */
    private void drawBitmap(Canvas canvas, Bitmap bitmap, int fallbackColor) {
        if (bitmap != null) {
            bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, bitmapRect, rect, null);
        } else {
            paint.setColor(fallbackColor);
            canvas.drawRoundRect(rect, cellSize / 3f, cellSize / 3f, paint);
        }
    }

    /**
     * A translucent band runs from 2.5 cells above the centre to 3.8 cells below it, behind the
     * title, the subtitle and any extra line under them.
     */
    private void drawMessage(Canvas canvas, String title, String sub, float cx, float cy) {
        paint.setColor(0x99000000);
        canvas.drawRect(0, cy - cellSize * 2.5f, boardWidth, cy + cellSize * 3.8f, paint);
        canvas.drawText(title, cx, cy, textPaint);
        textPaint.setTextSize(cellSize * 0.8f);
        canvas.drawText(sub, cx, cy + cellSize * 1.5f, textPaint);
        textPaint.setTextSize(cellSize * 1.1f);
    }
}
