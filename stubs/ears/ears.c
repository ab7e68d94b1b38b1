/*
 * Stand-in for the Nortaren EARS native engine: the JNI side of com.nortaren.ears, small but working.
 * One source, built three times (see build.sh):
 *   -DEARS_XTR      -> libears-xtr-jni.so       Extractor, Fingerprint, Signature
 *   -DEARS_LOCAL    -> libears-local-jni.so     RefDb (creates IdentifyResult)
 *   -DEARS_PREDATOR -> libears-predator-jni.so  Predator, HypothesisList (creates Hypothesis)
 * Native handles are C pointers kept in the Java classes' long fields. The destroy natives accept 0
 * (the wrappers pass 0 once destroyed, AsyncLarsThread releases twice).
 *
 * Fingerprint (Haitsma-Kalker style): audio is mixed to mono and resampled (windowed sinc, 3.4 kHz
 * cutoff) to 8 kHz. Every 10 ms (80 samples) a 256 ms Hann window (2048 samples) goes through an FFT;
 * the energies of 33 log-spaced bands from 300 to 3000 Hz are floored 20 dB below the strongest band
 * and taken as logs, L[n][m]. Frame n holds 32 bits, d = (L[n][m] - L[n][m+1]) - (L[n-1][m] -
 * L[n-1][m+1]), bit m = d > 0, plus 32 mask bits, mask m = |d| > 0.1 (the bit carries information;
 * bands lost under the floor, e.g. between the partials of tones or in silence, do not).
 * A Fingerprint made with duration_ms holds duration_ms / 10 frames ("full" when reached); 0 = no limit.
 *
 * .fpa signature file (this stand-in's own format), all little-endian:
 *   bytes 0-3   "FPA1"
 *   bytes 4-7   uint32 sample rate in Hz
 *   bytes 8-11  uint32 channel count
 *   bytes 12-15 uint32 N = number of int16 values that follow (interleaved channels)
 *   bytes 16-   N int16 PCM samples
 * The samples are fingerprinted on load; the fingerprint's id is its content id (idFromContent:
 * 16 hex digits of a 64-bit FNV-1a hash of the frames) until the caller sets one.
 *
 * RefDb.search slides the query over every frame offset of every reference and counts, over the bits
 * informative in query or reference, the errors: BER = errors / informative bits. A query with fewer
 * than 2 informative bits a frame (silence, a steady tone) finds nothing. Best offset per reference,
 * best references first (only those with some offset below BER 0.5).
 * IdentifyResult: confidence = 100 * (0.40 - BER) / 0.25 clamped to 0..100 (BER <= 0.15 -> 100,
 * the app's minimum 61 -> BER <= 0.2475; unrelated audio lies at 0.37 .. 0.5), distance = bit errors,
 * timestamp = position (ms) in the reference that lines up with the END of the query.
 * Predator.push keeps results with confidence >= minConfidence as hypotheses: query range
 * [queryTime - queryDuration, queryTime], reference range [timestamp - queryDuration, timestamp]
 * (refStop = matched position). A result extends the hypothesis of the same id whose
 * (reference - query) offset agrees within trs ms; hypotheses unsupported for more than trs ms of
 * query time are dropped. peek() lists all (highest confidence first), peek_active() those the
 * last push supported, peek_idle() the others.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define VERSION "2.0.0"
#define HOP_MS 10               /* one fingerprint frame per 10 ms */
#define WIN_MS 256              /* analysis window */
#define J(c, m) JNICALL Java_com_nortaren_ears_##c##_##m

static char *copy(const char *s) { char *d = malloc(strlen(s) + 1); return strcpy(d, s); }

#ifndef EARS_PREDATOR
typedef struct { char *id; uint64_t *f; int n, cap, max; } fp_t;   /* frames f[0..n), max 0 = no limit */

static void fp_free(fp_t *p) { if (p) { free(p->id); free(p->f); free(p); } }

static void fp_add(fp_t *p, const uint64_t *f, int n)
{
    if (p->n + n > p->cap) { p->cap = (p->n + n) * 2; p->f = realloc(p->f, p->cap * sizeof(uint64_t)); }
    memcpy(p->f + p->n, f, n * sizeof(uint64_t));
    p->n += n;
}
#endif

#ifdef EARS_XTR
#define RATE 8000
#define WIN (RATE * WIN_MS / 1000)
#define HOP (RATE * HOP_MS / 1000)
#define NB 33
#define FLOOR 0.01              /* band energies are floored 20 dB below the frame's strongest band */
#define MIN_D 0.1               /* a bit is informative when its log-energy difference exceeds this */
#define PI 3.14159265358979323846

typedef struct {
    int rate, ch, c, half;
    double fc, step, acc;
    long nin, kout, nout;
    float ring[512], buf[WIN];
    double re[WIN], im[WIN], prev[NB];
    int has_prev;
    fp_t *fp;
} xtr_t;

static void fft(double *re, double *im, int n)
{
    int i, j, k, len;
    for (i = 1, j = 0; i < n; i++) {
        int bit = n >> 1;
        for (; j & bit; bit >>= 1) j ^= bit;
        j ^= bit;
        if (i < j) { double t = re[i]; re[i] = re[j]; re[j] = t; t = im[i]; im[i] = im[j]; im[j] = t; }
    }
    for (len = 2; len <= n; len <<= 1) {
        double wr = cos(-2 * PI / len), wi = sin(-2 * PI / len);
        for (i = 0; i < n; i += len) {
            double cr = 1, ci = 0, t;
            for (k = 0; k < len / 2; k++) {
                int p = i + k, q = p + len / 2;
                double tr = re[q] * cr - im[q] * ci, ti = re[q] * ci + im[q] * cr;
                re[q] = re[p] - tr; im[q] = im[p] - ti; re[p] += tr; im[p] += ti;
                t = cr * wr - ci * wi; ci = cr * wi + ci * wr; cr = t;
            }
        }
    }
}

/* One 10 ms step: log band energies of the last WIN samples, bits against the previous step. */
static void frame(xtr_t *x)
{
    double *re = x->re, *im = x->im, en[NB], top = 1e-9, d;
    uint64_t bits = 0;
    int i, m;
    for (i = 0; i < WIN; i++) {
        re[i] = x->buf[(x->nout + i) % WIN] * (0.5 - 0.5 * cos(2 * PI * i / WIN));
        im[i] = 0;
    }
    fft(re, im, WIN);
    for (m = 0; m < NB; m++) {
        int lo = (int)(300 * pow(10, m / (double)NB) * WIN / RATE + 0.5);
        int hi = (int)(300 * pow(10, (m + 1) / (double)NB) * WIN / RATE + 0.5);
        for (en[m] = 0, i = lo; i < hi; i++) en[m] += re[i] * re[i] + im[i] * im[i];
        if (en[m] > top) top = en[m];
    }
    for (m = 0; m < NB; m++) en[m] = log(en[m] > top * FLOOR ? en[m] : top * FLOOR);
    for (m = 0; m < NB - 1 && x->has_prev; m++) {
        d = (en[m] - en[m + 1]) - (x->prev[m] - x->prev[m + 1]);
        bits |= (uint64_t)(d > 0) << m | (uint64_t)(fabs(d) > MIN_D) << (m + 32);
    }
    if (x->has_prev && x->fp && !(x->fp->max && x->fp->n >= x->fp->max)) fp_add(x->fp, &bits, 1);
    memcpy(x->prev, en, sizeof en);
    x->has_prev = 1;
}

static void xtr_reset(xtr_t *x)
{
    x->c = 0; x->acc = 0; x->nin = x->kout = x->nout = 0; x->has_prev = 0;
    memset(x->ring, 0, sizeof x->ring);
    memset(x->buf, 0, sizeof x->buf);
}

static xtr_t *xtr_new(int rate, int ch)
{
    xtr_t *x = calloc(1, sizeof *x);
    x->rate = rate; x->ch = ch;
    x->step = rate / (double)RATE;
    x->fc = 3400.0 / rate < 0.45 ? 3400.0 / rate : 0.45;
    x->half = (int)(3 / x->fc) + 1;
    xtr_reset(x);
    return x;
}

static void xtr_push(xtr_t *x, const jshort *s, int n)
{
    int i;
    for (i = 0; i < n; i++) {
        x->acc += s[i];
        if (++x->c < x->ch) continue;
        x->ring[x->nin++ & 511] = (float)(x->acc / x->ch);
        x->acc = 0; x->c = 0;
        for (;;) {      /* windowed-sinc resampling to RATE: output k sits at input time k * step */
            double t = x->kout * x->step, y = 0;
            long k = (long)ceil(t - x->half);
            if (t + x->half >= x->nin) break;
            for (k = k < 0 ? 0 : k; k <= t + x->half; k++) {
                double d = t - k;
                double h = d == 0 ? 2 * x->fc : sin(2 * PI * x->fc * d) / (PI * d);
                y += x->ring[k & 511] * h * (0.5 + 0.5 * cos(PI * d / x->half));
            }
            x->kout++;
            x->buf[x->nout++ % WIN] = (float)y;
            if (x->nout >= WIN && (x->nout - WIN) % HOP == 0) frame(x);
        }
    }
}

static char *content_id(fp_t *p, char *hex)
{
    uint64_t h = 14695981039346656037ULL;
    int i, b;
    for (i = 0; i < p->n; i++)
        for (b = 0; b < 64; b += 8) h = (h ^ ((p->f[i] >> b) & 0xff)) * 1099511628211ULL;
    for (i = 0; i < 16; i++) hex[i] = "0123456789abcdef"[(h >> (60 - 4 * i)) & 15];
    hex[16] = 0;
    return hex;
}

static void setstr(JNIEnv *e, char **dst, jstring s)
{
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    free(*dst);
    *dst = copy(c);
    (*e)->ReleaseStringUTFChars(e, s, c);
}

static uint32_t le32(const unsigned char *b) { return b[0] | b[1] << 8 | b[2] << 16 | (uint32_t)b[3] << 24; }

JNIEXPORT jstring J(xtr_Extractor, VersionJNI)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, VERSION); }
JNIEXPORT jstring J(xtr_Fingerprint, VersionJNI)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, VERSION); }
JNIEXPORT jstring J(xtr_Signature, VersionJNI)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, VERSION); }

JNIEXPORT jlong J(xtr_Extractor, ExtractorCreateJNI)(JNIEnv *e, jclass c, jint rate, jint ch)
{
    return rate > 0 && ch > 0 ? (jlong)(intptr_t)xtr_new(rate, ch) : 0;
}

JNIEXPORT void J(xtr_Extractor, ExtractorDestroyJNI)(JNIEnv *e, jclass c, jlong r) { free((xtr_t *)(intptr_t)r); }

JNIEXPORT jint J(xtr_Extractor, ExtractorResetJNI)(JNIEnv *e, jclass c, jlong r) { xtr_reset((xtr_t *)(intptr_t)r); return 0; }

JNIEXPORT jint J(xtr_Extractor, ExtractorAssignJNI)(JNIEnv *e, jclass c, jlong r, jlong fp)
{
    ((xtr_t *)(intptr_t)r)->fp = (fp_t *)(intptr_t)fp;
    return 0;
}

/* samples per push block: 40 ms of interleaved samples, a whole number of ms at the usual rates */
JNIEXPORT jint J(xtr_Extractor, ExtractorGranularityJNI)(JNIEnv *e, jclass c, jlong r)
{
    xtr_t *x = (xtr_t *)(intptr_t)r;
    return x->rate * x->ch * 40 / 1000;
}

/* 1 = the assigned fingerprint is full, 0 = it needs more samples, -1 = no fingerprint assigned */
JNIEXPORT jint J(xtr_Extractor, ExtractorPushJNI)(JNIEnv *e, jclass c, jlong r, jshortArray a)
{
    xtr_t *x = (xtr_t *)(intptr_t)r;
    jshort *s;
    if (!x->fp) return -1;
    s = (*e)->GetShortArrayElements(e, a, NULL);
    xtr_push(x, s, (*e)->GetArrayLength(e, a));
    (*e)->ReleaseShortArrayElements(e, a, s, JNI_ABORT);
    return x->fp->max && x->fp->n >= x->fp->max;
}

JNIEXPORT jlong J(xtr_Fingerprint, FingerprintCreateJNI)(JNIEnv *e, jclass c, jstring id, jint ms)
{
    fp_t *p = calloc(1, sizeof *p);
    setstr(e, &p->id, id);
    p->max = ms / HOP_MS;
    return (jlong)(intptr_t)p;
}

JNIEXPORT void J(xtr_Fingerprint, FingerprintDestroyJNI)(JNIEnv *e, jclass c, jlong r) { fp_free((fp_t *)(intptr_t)r); }

/* a deep copy (frames, id, limit) that is destroyed on its own */
JNIEXPORT jlong J(xtr_Fingerprint, FingerprintCopyJNI)(JNIEnv *e, jclass c, jlong r)
{
    fp_t *s = (fp_t *)(intptr_t)r, *p = calloc(1, sizeof *p);
    p->id = copy(s->id);
    p->max = s->max;
    if (s->n) fp_add(p, s->f, s->n);
    return (jlong)(intptr_t)p;
}

JNIEXPORT jint J(xtr_Fingerprint, FingerprintResetJNI)(JNIEnv *e, jclass c, jlong r) { ((fp_t *)(intptr_t)r)->n = 0; return 0; }

JNIEXPORT jboolean J(xtr_Fingerprint, FingerprintFullJNI)(JNIEnv *e, jclass c, jlong r)
{
    fp_t *p = (fp_t *)(intptr_t)r;
    return p->max && p->n >= p->max;
}

/* computeId sets the content id as the fingerprint's id; idFromContent only returns it */
JNIEXPORT jstring J(xtr_Fingerprint, FingerprintComputeIdJNI)(JNIEnv *e, jclass c, jlong r)
{
    fp_t *p = (fp_t *)(intptr_t)r;
    char hex[17];
    free(p->id);
    p->id = copy(content_id(p, hex));
    return (*e)->NewStringUTF(e, p->id);
}

JNIEXPORT jstring J(xtr_Fingerprint, FingerprintIdFromContentJNI)(JNIEnv *e, jclass c, jlong r)
{
    char hex[17];
    return (*e)->NewStringUTF(e, content_id((fp_t *)(intptr_t)r, hex));
}

JNIEXPORT jstring J(xtr_Fingerprint, FingerprintIdJNI__J)(JNIEnv *e, jclass c, jlong r)
{
    return (*e)->NewStringUTF(e, ((fp_t *)(intptr_t)r)->id);
}

JNIEXPORT jstring J(xtr_Fingerprint, FingerprintIdJNI__JLjava_lang_String_2)(JNIEnv *e, jclass c, jlong r, jstring id)
{
    fp_t *p = (fp_t *)(intptr_t)r;
    setstr(e, &p->id, id);
    return (*e)->NewStringUTF(e, p->id);
}

JNIEXPORT jlong J(xtr_Fingerprint, FingerprintDurationJNI)(JNIEnv *e, jclass c, jlong r)
{
    return (jlong)((fp_t *)(intptr_t)r)->n * HOP_MS;
}

/* 0 when the buffer is not an .fpa file (see the top of this file) */
JNIEXPORT jlong J(xtr_Signature, SignatureGetFingerprintJNI)(JNIEnv *e, jclass c, jobject buf)
{
    const unsigned char *b = (*e)->GetDirectBufferAddress(e, buf);
    jlong size = (*e)->GetDirectBufferCapacity(e, buf);
    uint32_t rate, ch, n, i;
    char hex[17];
    jshort *s;
    xtr_t *x;
    fp_t *p;
    if (!b || size < 16 || memcmp(b, "FPA1", 4)) return 0;
    rate = le32(b + 4); ch = le32(b + 8); n = le32(b + 12);
    if (!rate || !ch || (jlong)n * 2 + 16 > size) return 0;
    s = malloc(n * sizeof(jshort) + 1);
    for (i = 0; i < n; i++) s[i] = (jshort)(b[16 + 2 * i] | b[17 + 2 * i] << 8);
    x = xtr_new(rate, ch);
    x->fp = p = calloc(1, sizeof(fp_t));
    xtr_push(x, s, n);
    p->id = copy(content_id(p, hex));
    free(s);
    free(x);
    return (jlong)(intptr_t)p;
}
#endif

#ifdef EARS_LOCAL
#define MIN_BITS 2              /* a query needs this many informative bits a frame on average */
typedef struct { fp_t **ref; int n, max, matches; } db_t;
typedef struct { fp_t *ref; int dist, off, len; double ber; } hit_t;

static int bitcount(uint32_t v)
{
    v = v - ((v >> 1) & 0x55555555u);
    v = (v & 0x33333333u) + ((v >> 2) & 0x33333333u);
    return (int)((((v + (v >> 4)) & 0x0f0f0f0fu) * 0x01010101u) >> 24);
}

static int by_ber(const void *a, const void *b)
{
    double d = ((const hit_t *)a)->ber - ((const hit_t *)b)->ber;
    return d < 0 ? -1 : d > 0;
}

static int find(db_t *d, const char *id)
{
    int i;
    for (i = 0; i < d->n; i++) if (!strcmp(d->ref[i]->id, id)) return i;
    return -1;
}

JNIEXPORT jstring J(local_RefDb, VersionJNI)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, VERSION); }

/* maxThreads is accepted and unused (single-threaded search); maxMatches caps search results (0 = no cap) */
JNIEXPORT jlong J(local_RefDb, RefDbCreateJNI)(JNIEnv *e, jclass c, jint max, jshort threads, jshort matches)
{
    db_t *d = calloc(1, sizeof *d);
    d->max = max;
    d->matches = matches;
    d->ref = calloc(max > 0 ? max : 1, sizeof(fp_t *));
    return (jlong)(intptr_t)d;
}

JNIEXPORT jint J(local_RefDb, RefDbResetJNI)(JNIEnv *e, jclass c, jlong r)
{
    db_t *d = (db_t *)(intptr_t)r;
    while (d->n) fp_free(d->ref[--d->n]);
    return 0;
}

JNIEXPORT void J(local_RefDb, RefDbDestroyJNI)(JNIEnv *e, jclass c, jlong r)
{
    db_t *d = (db_t *)(intptr_t)r;
    if (!d) return;
    Java_com_nortaren_ears_local_RefDb_RefDbResetJNI(e, c, r);
    free(d->ref);
    free(d);
}

/* mode 0 insert (-2 if the id is there), 1 replace, 2 append frames; -1 when the db is full */
JNIEXPORT jint J(local_RefDb, RefDbAddJNI)(JNIEnv *e, jclass c, jlong r, jlong fpr, jint mode)
{
    db_t *d = (db_t *)(intptr_t)r;
    fp_t *p = (fp_t *)(intptr_t)fpr;
    int i = find(d, p->id);
    if (i >= 0 && mode == 0) return -2;
    if (i >= 0 && mode == 1) d->ref[i]->n = 0;
    if (i < 0) {
        if (d->n >= d->max) return -1;
        i = d->n++;
        d->ref[i] = calloc(1, sizeof(fp_t));
        d->ref[i]->id = copy(p->id);
    }
    fp_add(d->ref[i], p->f, p->n);
    return 0;
}

/* 0 removed, -1 unknown id */
JNIEXPORT jint J(local_RefDb, RefDbRemoveJNI)(JNIEnv *e, jclass c, jlong r, jstring id)
{
    db_t *d = (db_t *)(intptr_t)r;
    const char *s = (*e)->GetStringUTFChars(e, id, NULL);
    int i = find(d, s);
    (*e)->ReleaseStringUTFChars(e, id, s);
    if (i < 0) return -1;
    fp_free(d->ref[i]);
    memmove(d->ref + i, d->ref + i + 1, (--d->n - i) * sizeof(fp_t *));
    return 0;
}

/* adds up to numResults IdentifyResults (best first) to the list and returns how many */
JNIEXPORT jint J(local_RefDb, RefDbSearchJNI)(JNIEnv *e, jclass c, jlong r, jlong fpr, jint num, jobject list)
{
    db_t *d = (db_t *)(intptr_t)r;
    fp_t *q = (fp_t *)(intptr_t)fpr;
    hit_t *hit = malloc((d->n + 1) * sizeof(hit_t));
    int i, k, o, n = 0, qbits = 0;
    jclass rc = (*e)->FindClass(e, "com/nortaren/ears/common/IdentifyResult");
    jmethodID init = (*e)->GetMethodID(e, rc, "<init>", "(Ljava/lang/String;SIJ)V");
    jmethodID add = (*e)->GetMethodID(e, (*e)->FindClass(e, "java/util/List"), "add", "(Ljava/lang/Object;)Z");
    for (k = 0; k < q->n; k++) qbits += bitcount(q->f[k] >> 32);
    for (i = 0; i < d->n && qbits >= MIN_BITS * q->n && q->n; i++) {
        fp_t *f = d->ref[i];
        hit_t h = { f, 0, 0, q->n < f->n ? q->n : f->n, 0.5 };
        for (o = 0; o + h.len <= f->n; o++) {
            int err = 0, bits = 0;
            for (k = 0; k < h.len && err <= h.ber * 32 * h.len; k++) {
                uint64_t a = q->f[k], b = f->f[o + k], m = (a | b) >> 32;
                err += bitcount((uint32_t)(a ^ b) & m);
                bits += bitcount(m);
            }
            if (k == h.len && err < h.ber * bits) { h.dist = err; h.off = o; h.ber = err / (double)bits; }
        }
        if (h.ber < 0.5) hit[n++] = h;
    }
    qsort(hit, n, sizeof(hit_t), by_ber);
    if (n > num) n = num;
    if (d->matches > 0 && n > d->matches) n = d->matches;
    for (i = 0; i < n; i++) {
        double conf = 100 * (0.40 - hit[i].ber) / 0.25;
        jstring id = (*e)->NewStringUTF(e, hit[i].ref->id);
        jobject res = (*e)->NewObject(e, rc, init, id, (jshort)(conf < 0 ? 0 : conf > 100 ? 100 : conf),
                                      hit[i].dist, (jlong)(hit[i].off + hit[i].len) * HOP_MS + WIN_MS);
        (*e)->CallBooleanMethod(e, list, add, res);
        (*e)->DeleteLocalRef(e, res);
        (*e)->DeleteLocalRef(e, id);
    }
    free(hit);
    return n;
}

JNIEXPORT jint J(local_RefDb, RefDbCountJNI)(JNIEnv *e, jclass c, jlong r) { return ((db_t *)(intptr_t)r)->n; }

JNIEXPORT jint J(local_RefDb, RefDbMaxCountJNI)(JNIEnv *e, jclass c, jlong r) { return ((db_t *)(intptr_t)r)->max; }
#endif

#ifdef EARS_PREDATOR
typedef struct { char *id; jlong qs, qe, rs, re; int conf, active; } hyp_t;
typedef struct { hyp_t *h; int n; } list_t;
typedef struct { jlong trs, pos; int minc, n, cap; hyp_t *h; list_t *peek[3]; } pred_t;

static int by_conf(const void *a, const void *b) { return ((const hyp_t *)b)->conf - ((const hyp_t *)a)->conf; }

static void list_free(list_t *l)
{
    int i;
    if (!l) return;
    for (i = 0; i < l->n; i++) free(l->h[i].id);
    free(l->h);
    free(l);
}

static void pred_clear(pred_t *p)
{
    while (p->n) free(p->h[--p->n].id);
    p->pos = 0;
}

/* which: 0 all, 1 active, 2 idle; the list lives until the next peek of that kind or destroy */
static jobject peek(JNIEnv *e, jlong r, int which)
{
    pred_t *p = (pred_t *)(intptr_t)r;
    list_t *l = calloc(1, sizeof *l);
    int i;
    jclass lc = (*e)->FindClass(e, "com/nortaren/ears/predator/HypothesisList");
    l->h = malloc((p->n + 1) * sizeof(hyp_t));
    for (i = 0; i < p->n; i++)
        if (which == 0 || (which == 1) == (p->h[i].active != 0)) {
            l->h[l->n] = p->h[i];
            l->h[l->n++].id = copy(p->h[i].id);
        }
    list_free(p->peek[which]);
    p->peek[which] = l;
    return (*e)->NewObject(e, lc, (*e)->GetMethodID(e, lc, "<init>", "(JJ)V"), (jlong)(intptr_t)l, (jlong)0);
}

JNIEXPORT jstring J(predator_Predator, VersionJNI)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, VERSION); }

JNIEXPORT jlong J(predator_Predator, PredatorCreateJNI)(JNIEnv *e, jclass c, jlong trs, jint minc)
{
    pred_t *p = calloc(1, sizeof *p);
    p->trs = trs;
    p->minc = minc;
    return (jlong)(intptr_t)p;
}

JNIEXPORT void J(predator_Predator, PredatorDestroyJNI)(JNIEnv *e, jclass c, jlong r)
{
    pred_t *p = (pred_t *)(intptr_t)r;
    int i;
    if (!p) return;
    pred_clear(p);
    for (i = 0; i < 3; i++) list_free(p->peek[i]);
    free(p->h);
    free(p);
}

JNIEXPORT void J(predator_Predator, PredatorResetJNI)(JNIEnv *e, jclass c, jlong r) { pred_clear((pred_t *)(intptr_t)r); }

/* returns the number of hypotheses the results supported */
JNIEXPORT jint J(predator_Predator, PredatorPushJNI)(JNIEnv *e, jclass c, jlong r, jobject res, jlong qt, jint qd)
{
    pred_t *p = (pred_t *)(intptr_t)r;
    jclass lc = (*e)->FindClass(e, "java/util/List");
    jmethodID get = (*e)->GetMethodID(e, lc, "get", "(I)Ljava/lang/Object;");
    int i, k, n = (*e)->CallIntMethod(e, res, (*e)->GetMethodID(e, lc, "size", "()I")), active = 0;
    p->pos = qt;
    for (i = 0; i < p->n; i++) p->h[i].active = 0;
    for (i = 0; i < n; i++) {
        jobject o = (*e)->CallObjectMethod(e, res, get, i);
        jclass rc = (*e)->GetObjectClass(e, o);
        int conf = (*e)->GetShortField(e, o, (*e)->GetFieldID(e, rc, "confidence", "S"));
        jlong ts = (*e)->GetLongField(e, o, (*e)->GetFieldID(e, rc, "timestamp", "J"));
        jstring js = (*e)->GetObjectField(e, o, (*e)->GetFieldID(e, rc, "id", "Ljava/lang/String;"));
        const char *id = (*e)->GetStringUTFChars(e, js, NULL);
        hyp_t *h = NULL;
        for (k = 0; k < p->n && conf >= p->minc; k++)
            if (!strcmp(p->h[k].id, id) && llabs((ts - qt) - (p->h[k].re - p->h[k].qe)) <= p->trs) h = &p->h[k];
        if (conf >= p->minc && !h) {
            if (p->n == p->cap) p->h = realloc(p->h, (p->cap = p->cap * 2 + 4) * sizeof(hyp_t));
            h = &p->h[p->n++];
            h->id = copy(id);
            h->qs = qt - qd;
            h->rs = ts - qd < 0 ? 0 : ts - qd;
            h->conf = h->active = 0;
        }
        if (h) {
            h->qe = qt;
            h->re = ts;
            if (conf > h->conf) h->conf = conf;
            active += !h->active;
            h->active = 1;
        }
        (*e)->ReleaseStringUTFChars(e, js, id);
        (*e)->DeleteLocalRef(e, js);
        (*e)->DeleteLocalRef(e, rc);
        (*e)->DeleteLocalRef(e, o);
    }
    for (i = p->n - 1; i >= 0; i--)
        if (!p->h[i].active && p->pos - p->h[i].qe > p->trs) {
            free(p->h[i].id);
            p->h[i] = p->h[--p->n];
        }
    if (p->n) qsort(p->h, p->n, sizeof(hyp_t), by_conf);
    return active;
}

JNIEXPORT jobject J(predator_Predator, PredatorPeekJNI)(JNIEnv *e, jclass c, jlong r) { return peek(e, r, 0); }
JNIEXPORT jobject J(predator_Predator, PredatorPeekActiveJNI)(JNIEnv *e, jclass c, jlong r) { return peek(e, r, 1); }
JNIEXPORT jobject J(predator_Predator, PredatorPeekIdleJNI)(JNIEnv *e, jclass c, jlong r) { return peek(e, r, 2); }

JNIEXPORT jlong J(predator_Predator, PredatorPositionJNI)(JNIEnv *e, jclass c, jlong r) { return ((pred_t *)(intptr_t)r)->pos; }

JNIEXPORT jboolean J(predator_HypothesisList, HypothesisListHasNextJNI)(JNIEnv *e, jobject thiz, jlong l, jlong cur)
{
    return cur < ((list_t *)(intptr_t)l)->n;
}

/* the Hypothesis at cur (null past the end); moves the list on through setCurrentReference */
JNIEXPORT jobject J(predator_HypothesisList, HypothesisListNextJNI)(JNIEnv *e, jobject thiz, jlong l, jlong cur)
{
    list_t *L = (list_t *)(intptr_t)l;
    hyp_t *h;
    jclass hc;
    jobject o;
    if (cur >= L->n) return NULL;
    h = &L->h[cur];
    hc = (*e)->FindClass(e, "com/nortaren/ears/predator/Hypothesis");
    o = (*e)->NewObject(e, hc, (*e)->GetMethodID(e, hc, "<init>", "(Ljava/lang/String;JJJJS)V"),
                        (*e)->NewStringUTF(e, h->id), h->qs, h->qe, h->rs, h->re, (jshort)h->conf);
    (*e)->CallVoidMethod(e, thiz, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, thiz), "setCurrentReference", "(J)V"), cur + 1);
    return o;
}
#endif
