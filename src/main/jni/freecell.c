/*
 * Rule engine of the game (library zhangsanfreecall): 8 columns, 4 free cells and 4 foundations.
 * A card byte is suit * 13 + rank, suit 0-3 hearts, spades, diamonds, clubs, rank 1 (ace) to 13 (king);
 * 0 is no card. Top-row places 0-3 are the free cells, 4-7 the foundations (slot 4 + suit).
 */
#include <jni.h>
#include <string.h>

#define ROWS 20
#define MAX_COL 52
#define MAX_UNDO 1024

typedef struct {
    unsigned char col[8][MAX_COL];
    int len[8];
    unsigned char cell[4];
    int found[4];
} Board;

static Board board;
static Board history[MAX_UNDO];
static int historyCount;

static int paintLeft, paintTop, paintRight, paintBottom;
static int selX = -1, selY = -1; /* selY 0: a top-row slot; otherwise a column */
static int wantCount, canCount;
static int askEmpty, askTarget;

#define SUIT(c) (((c) - 1) / 13)
#define RANK(c) (((c) - 1) % 13 + 1)
#define RED(c) (SUIT(c) == 0 || SUIT(c) == 2)

static int cardWidth(void) { return (paintRight - paintLeft) / 8; }
static int cardHeight(void) { return cardWidth() * 224 / 160; }

static void clearSelection(void) { selX = -1; selY = -1; askEmpty = 0; }

static int emptyCells(void)
{
    int i, n = 0;
    for (i = 0; i < 4; i++) n += board.cell[i] == 0;
    return n;
}

static int emptyColumns(int except)
{
    int i, n = 0;
    for (i = 0; i < 8; i++) n += i != except && board.len[i] == 0;
    return n;
}

static int maxMovable(int except)
{
    return (emptyCells() + 1) << emptyColumns(except);
}

/* Length of the descending, alternating-colour run at the bottom of column c. */
static int runLength(int c)
{
    int n = board.len[c], k = 1;
    if (n == 0) return 0;
    while (k < n) {
        unsigned char lower = board.col[c][n - k], upper = board.col[c][n - k - 1];
        if (RANK(upper) != RANK(lower) + 1 || RED(upper) == RED(lower)) break;
        k++;
    }
    return k;
}

static int fitsOn(unsigned char card, unsigned char target)
{
    return RANK(card) + 1 == RANK(target) && RED(card) != RED(target);
}

static unsigned char sourceCard(void)
{
    if (selY == 0) return board.cell[selX];
    return board.col[selX][board.len[selX] - 1];
}

static void takeSource(int count)
{
    if (selY == 0) board.cell[selX] = 0;
    else board.len[selX] -= count;
}

static void pushHistory(void)
{
    if (historyCount == MAX_UNDO) {
        memmove(history, history + 1, sizeof(Board) * (MAX_UNDO - 1));
        historyCount--;
    }
    history[historyCount++] = board;
}

/* Moves the bottom count cards of the selection onto column c. */
static int moveToColumn(int c, int count)
{
    pushHistory();
    if (selY == 0) {
        board.col[c][board.len[c]++] = board.cell[selX];
    } else {
        memcpy(&board.col[c][board.len[c]], &board.col[selX][board.len[selX] - count], count);
        board.len[c] += count;
    }
    takeSource(count);
    clearSelection();
    return count;
}

static int moveSelection(int top, int place)
{
    unsigned char card = sourceCard();
    if (top && place < 4) {
        if (board.cell[place] != 0) return 0;
        pushHistory();
        board.cell[place] = card;
        takeSource(1);
        clearSelection();
        return 1;
    }
    if (top) {
        if (board.found[SUIT(card)] + 1 != RANK(card)) return 0;
        pushHistory();
        board.found[SUIT(card)]++;
        takeSource(1);
        clearSelection();
        return 1;
    }
    if (board.len[place] == 0) {
        if (selY != 0 && runLength(selX) > 1) {
            askEmpty = 1;
            askTarget = place;
            return 0;
        }
        return moveToColumn(place, 1);
    }
    {
        unsigned char target = board.col[place][board.len[place] - 1];
        int k, run;
        if (selY == 0) return fitsOn(card, target) ? moveToColumn(place, 1) : 0;
        run = runLength(selX);
        for (k = 1; k <= run; k++) {
            if (fitsOn(board.col[selX][board.len[selX] - k], target)) {
                if (k > maxMovable(-1)) {
                    wantCount = k;
                    canCount = maxMovable(-1);
                    return -1;
                }
                return moveToColumn(place, k);
            }
        }
        return 0;
    }
}

static int canGoHome(unsigned char card)
{
    return card != 0 && board.found[SUIT(card)] + 1 == RANK(card);
}

static int safeHome(unsigned char card)
{
    int s;
    if (!canGoHome(card)) return 0;
    if (RANK(card) <= 2) return 1;
    for (s = 0; s < 4; s++) {
        if ((s == 0 || s == 2) != RED(card) && board.found[s] < RANK(card) - 1) return 0;
    }
    return 1;
}

JNIEXPORT void JNICALL Java_com_lemon_freecall_king_Main_ClearCards(JNIEnv *env, jobject self)
{
    memset(&board, 0, sizeof board);
    historyCount = 0;
    clearSelection();
}

JNIEXPORT void JNICALL Java_com_lemon_freecall_king_Main_Begin(JNIEnv *env, jobject self, jint number)
{
    /* Deck index k is rank k / 4 of suit k % 4 in the order clubs, diamonds, hearts, spades. */
    static const int suitOf[4] = {3, 2, 0, 1};
    unsigned char deck[52];
    unsigned int seed = (unsigned int) number;
    int i;
    Java_com_lemon_freecall_king_Main_ClearCards(env, self);
    for (i = 0; i < 52; i++) deck[i] = (unsigned char) (suitOf[i % 4] * 13 + i / 4 + 1);
    for (i = 0; i < 52; i++) {
        int j;
        seed = (seed * 214013u + 2531011u) & 0x7fffffffu;
        j = (int) ((seed >> 16) % (unsigned int) (52 - i));
        board.col[i % 8][board.len[i % 8]++] = deck[j];
        deck[j] = deck[51 - i];
    }
}

JNIEXPORT void JNICALL Java_com_lemon_freecall_king_Main_SetCanPaint(JNIEnv *env, jobject self,
        jint left, jint top, jint right, jint bottom)
{
    paintLeft = left; paintTop = top; paintRight = right; paintBottom = bottom;
}

JNIEXPORT jint JNICALL Java_com_lemon_freecall_king_Main_GetOneCardX(JNIEnv *env, jobject self) { return cardWidth(); }

JNIEXPORT jint JNICALL Java_com_lemon_freecall_king_Main_GetOneCardY(JNIEnv *env, jobject self) { return cardHeight(); }

JNIEXPORT jint JNICALL Java_com_lemon_freecall_king_Main_GetTopHeight(JNIEnv *env, jobject self) { return cardHeight() + 2; }

JNIEXPORT jint JNICALL Java_com_lemon_freecall_king_Main_GetCardCount(JNIEnv *env, jobject self, jint c)
{
    return c >= 0 && c < 8 ? board.len[c] : 0;
}

JNIEXPORT void JNICALL Java_com_lemon_freecall_king_Main_GetCards(JNIEnv *env, jobject self, jbyteArray result)
{
    jbyte out[8 * ROWS];
    int c, r;
    memset(out, 0, sizeof out);
    for (c = 0; c < 8; c++)
        for (r = 0; r < board.len[c] && r < ROWS; r++) out[c * ROWS + r] = (jbyte) board.col[c][r];
    (*env)->SetByteArrayRegion(env, result, 0, 8 * ROWS, out);
}

JNIEXPORT void JNICALL Java_com_lemon_freecall_king_Main_GetMidCards(JNIEnv *env, jobject self, jbyteArray result)
{
    jbyte out[8];
    int i;
    for (i = 0; i < 4; i++) {
        out[i] = (jbyte) board.cell[i];
        out[4 + i] = (jbyte) (board.found[i] ? i * 13 + board.found[i] : 0);
    }
    (*env)->SetByteArrayRegion(env, result, 0, 8, out);
}

JNIEXPORT jint JNICALL Java_com_lemon_freecall_king_Main_GetImgIndex(JNIEnv *env, jobject self, jbyte b)
{
    return b >= 1 && b <= 52 ? b - 1 : -1;
}

JNIEXPORT jboolean JNICALL Java_com_lemon_freecall_king_Main_HasSelected(JNIEnv *env, jobject self) { return selX >= 0; }

JNIEXPORT jint JNICALL Java_com_lemon_freecall_king_Main_GetSelX(JNIEnv *env, jobject self) { return selX; }

JNIEXPORT jint JNICALL Java_com_lemon_freecall_king_Main_GetSelY(JNIEnv *env, jobject self)
{
    if (selX < 0) return -1;
    return selY == 0 ? 0 : board.len[selX];
}

JNIEXPORT jint JNICALL Java_com_lemon_freecall_king_Main_PutDown(JNIEnv *env, jobject self, jint x, jint y)
{
    int width = cardWidth(), place, top, result;
    if (width <= 0 || askEmpty) return 0;
    place = (x - paintLeft) / width;
    if (place < 0) place = 0;
    if (place > 7) place = 7;
    top = y < paintTop + cardHeight() + 2;
    if (selX < 0) {
        if ((top && place < 4 && board.cell[place]) || (!top && board.len[place])) {
            selX = place;
            selY = top ? 0 : 1;
        }
        return 0;
    }
    if (place == selX && top == (selY == 0)) {
        clearSelection();
        return 0;
    }
    result = moveSelection(top, place);
    if (!askEmpty) clearSelection();
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_lemon_freecall_king_Main_CheckMoveListToEmpty(JNIEnv *env, jobject self)
{
    return askEmpty;
}

JNIEXPORT jint JNICALL Java_com_lemon_freecall_king_Main_DoCheckOverToEmpty(JNIEnv *env, jobject self, jboolean first)
{
    int count, limit;
    if (!askEmpty) return 0;
    askEmpty = 0;
    count = runLength(selX);
    limit = maxMovable(askTarget);
    if (first) count = 1;
    else if (count > limit) count = limit;
    return moveToColumn(askTarget, count);
}

JNIEXPORT jint JNICALL Java_com_lemon_freecall_king_Main_GetWantMoveCount(JNIEnv *env, jobject self) { return wantCount; }

JNIEXPORT jint JNICALL Java_com_lemon_freecall_king_Main_GetCanMoveCount(JNIEnv *env, jobject self) { return canCount; }

JNIEXPORT jboolean JNICALL Java_com_lemon_freecall_king_Main_AutoTo(JNIEnv *env, jobject self)
{
    int moved = 0, again = 1, i;
    while (again) {
        again = 0;
        for (i = 0; i < 4; i++) {
            if (safeHome(board.cell[i])) {
                board.found[SUIT(board.cell[i])]++;
                board.cell[i] = 0;
                again = 1;
            }
        }
        for (i = 0; i < 8; i++) {
            if (board.len[i] && safeHome(board.col[i][board.len[i] - 1])) {
                board.found[SUIT(board.col[i][board.len[i] - 1])]++;
                board.len[i]--;
                again = 1;
            }
        }
        moved |= again;
    }
    if (moved) clearSelection();
    return moved;
}

JNIEXPORT jboolean JNICALL Java_com_lemon_freecall_king_Main_DoBack(JNIEnv *env, jobject self)
{
    if (historyCount == 0) return 0;
    board = history[--historyCount];
    clearSelection();
    return 1;
}

JNIEXPORT jboolean JNICALL Java_com_lemon_freecall_king_Main_IsSucceed(JNIEnv *env, jobject self)
{
    return board.found[0] + board.found[1] + board.found[2] + board.found[3] == 52;
}

JNIEXPORT jboolean JNICALL Java_com_lemon_freecall_king_Main_IsNoWay(JNIEnv *env, jobject self)
{
    unsigned char cards[12];
    int n = 0, i, c;
    if (board.found[0] + board.found[1] + board.found[2] + board.found[3] == 52) return 0;
    if (emptyCells() || emptyColumns(-1)) return 0;
    for (i = 0; i < 4; i++) cards[n++] = board.cell[i];
    for (i = 0; i < 8; i++) cards[n++] = board.col[i][board.len[i] - 1];
    for (i = 0; i < n; i++) {
        if (canGoHome(cards[i])) return 0;
        for (c = 0; c < 8; c++)
            if (fitsOn(cards[i], board.col[c][board.len[c] - 1])) return 0;
    }
    return 1;
}
