/*
 * Stand-in for the native slot engine libAMAIN.so (the real engine is not part of this source).
 * One JNI function for every Java `native` method of the app. No game logic: each call keeps what
 * Java hands it in a small key/value table of strings, counts the per-frame calls, and the getters
 * answer from that table. Draw calls need no GL context; they only count. Tests read and preset the
 * table through stubs.EngineProbe.get/set. Plain C99, <jni.h> and libc only. The three libraries
 * SysMng.LoadLibrary loads before this one (boost_thread-1_50, openal, ogg_vorbise) are built empty.
 *
 * Keys: setting morning autoplay reachcut triplethree emperor bonuscut (a number, "off" on End*),
 * sound zoom buymedal purchased (true/false), purchase errorcode appdata takeover ended,
 * dialog_button dialog_address debug_data speed, loadpath package sdpath exfile assets datapath
 * resoffset resfiles, sound_channels sound_pause appli_pause mute cri_pause scene_paused,
 * surface statusbar layout iface iface_array, state keys ("init"/"end") sys draw scene iface_mng
 * anim snd cri mana scn, counters sys_calc sys_resume draw_calc frames surface_create surface_recreate drawres_reset
 * scene_calc backkey scene_list anim_calc snd_calc cri_calc scn_calc iface_calc.
 * Presets the getters answer: playing reelmove bonusdecision (true/false, default false),
 * bonusstate (default 0), bonusunusable (list such as "1,3"), bonusendstate, setting (default 1),
 * appdata, dlist dlist_active draw_error (default 0), sound_codes (list such as "10,11").
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define KEY_LEN 32
#define TAB_MAX 128

static struct { char k[KEY_LEN]; char *v; } tab[TAB_MAX];
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static int pending_addon = -1;		/* requested add-on not yet fetched by addonbilling */

/* gzip of nothing, in the URL-safe Base64 of JniBridge.encodeAppData: a fresh machine */
static const char INITIAL_APPDATA[] = "H4sIAAAAAAAA_wMAAAAAAAAAAAA=";

static char *dup(const char *v)
{
	char *r = malloc(strlen(v) + 1);
	return r ? strcpy(r, v) : NULL;
}

/* slot of key k (locked by the caller); a new one if add, else -1 */
static int slot(const char *k, int add)
{
	int i, free_i = -1;
	for (i = 0; i < TAB_MAX; i++) {
		if (tab[i].v && strncmp(tab[i].k, k, KEY_LEN - 1) == 0) return i;
		if (!tab[i].v && free_i < 0) free_i = i;
	}
	if (!add || free_i < 0) return -1;
	strncpy(tab[free_i].k, k, KEY_LEN - 1);
	tab[free_i].k[KEY_LEN - 1] = 0;
	return free_i;
}

static void put_locked(const char *k, const char *v)
{
	int i = slot(k, v != NULL);
	if (i < 0) return;
	free(tab[i].v);
	tab[i].v = v ? dup(v) : NULL;
}

static void put(const char *k, const char *v)
{
	pthread_mutex_lock(&mu);
	put_locked(k, v);
	pthread_mutex_unlock(&mu);
}

static void puti(const char *k, long n)
{
	char b[24];
	snprintf(b, sizeof b, "%ld", n);
	put(k, b);
}

static void putb(const char *k, jboolean b) { put(k, b ? "true" : "false"); }

/* copy of the value of k into b (empty when unset); returns whether it is set */
static int get(const char *k, char *b, size_t n)
{
	int i, set;
	pthread_mutex_lock(&mu);
	i = slot(k, 0);
	set = i >= 0;
	snprintf(b, n, "%s", set ? tab[i].v : "");
	pthread_mutex_unlock(&mu);
	return set;
}

static long geti(const char *k, long def)
{
	char b[24];
	return get(k, b, sizeof b) ? strtol(b, NULL, 10) : def;
}

static jboolean getb(const char *k)
{
	char b[8];
	get(k, b, sizeof b);
	return strcmp(b, "true") == 0 || strcmp(b, "1") == 0;
}

static void bump(const char *k)
{
	char b[24];
	int i;
	pthread_mutex_lock(&mu);
	i = slot(k, 0);
	snprintf(b, sizeof b, "%ld", (i >= 0 ? strtol(tab[i].v, NULL, 10) : 0) + 1);
	put_locked(k, b);
	pthread_mutex_unlock(&mu);
}

static void putj(JNIEnv *e, const char *k, jstring s)
{
	const char *c;
	if (!s) { put(k, NULL); return; }
	c = (*e)->GetStringUTFChars(e, s, NULL);
	if (!c) return;
	put(k, c);
	(*e)->ReleaseStringUTFChars(e, s, c);
}

static jstring getj(JNIEnv *e, const char *k, const char *def)
{
	jstring r;
	char *c = NULL;
	int i;
	pthread_mutex_lock(&mu);
	i = slot(k, 0);
	if (i >= 0) c = dup(tab[i].v);
	pthread_mutex_unlock(&mu);
	if (!c && !def) return NULL;
	r = (*e)->NewStringUTF(e, c ? c : def);
	free(c);
	return r;
}

/* the numbers of a list such as "10,11,12" into out (up to max); returns how many */
static int list(const char *k, jint *out, int max)
{
	char b[512], *p = b, *end;
	int n = 0;
	get(k, b, sizeof b);
	while (*p && n < max) {
		long v = strtol(p, &end, 10);
		if (end == p) { p++; continue; }
		if (out) out[n] = (jint)v;
		n++;
		p = end;
	}
	return n;
}

#define SF(ret, cls, m) JNIEXPORT ret JNICALL Java_##cls##_##m(JNIEnv *e, jclass c
#define IF(ret, cls, m) JNIEXPORT ret JNICALL Java_##cls##_##m(JNIEnv *e, jobject o
#define JB(ret, m) SF(ret, util_JniBridge, m)

/* ---- util.JniBridge ---- */
JB(jint, addonbilling)) {
	int r;
	pthread_mutex_lock(&mu);
	r = pending_addon;
	pending_addon = -1;
	pthread_mutex_unlock(&mu);
	return r;
}
JB(void, PurchaseConfirmationDialog), jint ev) {
	pthread_mutex_lock(&mu);
	pending_addon = ev;
	pthread_mutex_unlock(&mu);
	puti("purchase", ev);
}
JB(void, setPurchased), jboolean b) { putb("purchased", b); }
JB(jstring, getInitialAppData)) { return getj(e, "appdata", INITIAL_APPDATA); }
JB(jstring, onGPChangeBonusEndState)) { return getj(e, "bonusendstate", ""); }
JB(void, onGPMorning), jint i) { puti("morning", i); }
JB(void, onGPStartAppData), jstring s, jboolean t) { putj(e, "appdata", s); putb("takeover", t); }
JB(void, onGPChangeSetting), jint i) { puti("setting", i); }
JB(void, onGPBeginAutoPlay), jint i) { puti("autoplay", i); }
JB(void, onGPEndAutoPlay)) { put("autoplay", "off"); }
JB(void, onGPBeginReachCut), jint i) { puti("reachcut", i); }
JB(void, onGPEndReachCut)) { put("reachcut", "off"); }
JB(void, onGPBeginTripleThree), jint i) { puti("triplethree", i); }
JB(void, onGPEndTripleThree)) { put("triplethree", "off"); }
JB(void, onGPBeginEmperor), jint i) { puti("emperor", i); }
JB(void, onGPEndEmperor)) { put("emperor", "off"); }
JB(void, onGPBeginBonusCut), jint i) { puti("bonuscut", i); }
JB(void, onGPEndBonusCut)) { put("bonuscut", "off"); }
JB(void, onGPChangeSound), jboolean b) { putb("sound", b); }
JB(void, onGPChangeZoom), jboolean b) { putb("zoom", b); }
JB(void, onGPEndApplication)) { put("ended", "true"); }
JB(void, nscnInit)) { put("scn", "init"); }
JB(void, nscnCalc)) { bump("scn_calc"); }
JB(void, nscnEnd)) { put("scn", "end"); }
JB(void, nifaceCalc), jintArray a, jint v) {
	char b[400] = "";
	jint buf[32];
	jsize n = a ? (*e)->GetArrayLength(e, a) : 0, i;
	if (n > 32) n = 32;
	if (n > 0) (*e)->GetIntArrayRegion(e, a, 0, n, buf);
	for (i = 0; i < n; i++)
		snprintf(b + strlen(b), sizeof b - strlen(b), i ? ",%d" : "%d", (int)buf[i]);
	put("iface_array", b);
	puti("iface", v);
	bump("iface_calc");
}
JB(jboolean, isGPBonusUnusable), jint n) {
	jint l[16];
	int i, k = list("bonusunusable", l, 16);
	for (i = 0; i < k; i++) if (l[i] == n) return JNI_TRUE;
	return JNI_FALSE;
}
JB(jint, getGPBonusState)) { return (jint)geti("bonusstate", 0); }
JB(jboolean, isGPReelMove)) { return getb("reelmove"); }
JB(jboolean, isGPPlaying)) { return getb("playing"); }
JB(jboolean, isGPBonusDecision)) { return getb("bonusdecision"); }
JB(jint, getGPSettingNow)) { return (jint)geti("setting", 1); }
JB(void, onGPBuyMedal), jboolean b) { putb("buymedal", b); }
JB(void, responseErrorCode), jint i) { puti("errorcode", i); }

/* ---- util.Dialog ---- */
static void button(const char *which, jint address) { put("dialog_button", which); puti("dialog_address", address); }
IF(void, util_Dialog, onLeftButton), jint a) { button("left", a); }
IF(void, util_Dialog, onRightButton), jint a) { button("right", a); }
IF(void, util_Dialog, onCancel), jint a) { button("cancel", a); }
IF(void, util_Dialog, onDismiss), jint a) { button("dismiss", a); }

/* ---- debug.DebugRoot ---- */
IF(void, debug_DebugRoot, dispatchData), jint t) { puti("debug_data", t); }
IF(void, debug_DebugRoot, SetDebugFPS), jfloat f) {
	char b[32];
	snprintf(b, sizeof b, "%g", (double)f);
	if (!strpbrk(b, ".en")) strcat(b, ".0");	/* as Java's String.valueOf(float) for plain values */
	put("speed", b);
}

/* ---- synorel.draw.DrawMng (no GL: counts only) ---- */
IF(void, synorel_draw_DrawMng, ndmInit)) { put("draw", "init"); }
IF(void, synorel_draw_DrawMng, ndmSurCreate)) { bump("surface_create"); }
IF(void, synorel_draw_DrawMng, ndmReCreate)) { bump("surface_recreate"); }
IF(void, synorel_draw_DrawMng, ndmSurChange), jint w, jint h) {
	char b[32];
	snprintf(b, sizeof b, "%dx%d", (int)w, (int)h);
	put("surface", b);
}
IF(void, synorel_draw_DrawMng, ndmCalc)) { bump("draw_calc"); }
IF(void, synorel_draw_DrawMng, ndmDraw)) { bump("frames"); }
IF(void, synorel_draw_DrawMng, ndmEnd)) { put("draw", "end"); }
IF(void, synorel_draw_DrawMng, ndmSetStatusBarHeight), jint h) { puti("statusbar", h); }
IF(void, synorel_draw_DrawMng, ndmResetDrawRes)) { bump("drawres_reset"); }
IF(jint, synorel_draw_DrawMng, ndmGetActiveDListNum)) { return (jint)geti("dlist_active", 0); }
IF(jint, synorel_draw_DrawMng, ndmGetDListNum)) { return (jint)geti("dlist", 0); }
IF(jint, synorel_draw_DrawMng, ndmGetErrorData)) { return (jint)geti("draw_error", 0); }
IF(void, synorel_draw_DrawMng, ndmResetErrorData)) { put("draw_error", "0"); }
IF(void, synorel_draw_DrawMng, ndmSetScreenLayout), jint t, jint w, jint h) {
	char b[48];
	snprintf(b, sizeof b, "%d,%d,%d", (int)t, (int)w, (int)h);
	put("layout", b);
}

/* ---- synorel.snd.SndMng ---- */
IF(void, synorel_snd_SndMng, nativeInit), jint ch) { put("snd", "init"); puti("sound_channels", ch); }
IF(void, synorel_snd_SndMng, nativeEnd)) { put("snd", "end"); }
IF(void, synorel_snd_SndMng, nativeCalc)) { bump("snd_calc"); }
IF(void, synorel_snd_SndMng, nativeSndAllPause), jboolean b) { putb("sound_pause", b); }
IF(void, synorel_snd_SndMng, nativeOnAppliPause), jboolean b) { putb("appli_pause", b); }
IF(void, synorel_snd_SndMng, nativeSndMute), jboolean b) { putb("mute", b); }
IF(jint, synorel_snd_SndMng, nativeGetListNum)) { return list("sound_codes", NULL, 128); }
IF(void, synorel_snd_SndMng, nativeGetIDList), jintArray a) {
	jint l[128];
	jsize n = a ? (*e)->GetArrayLength(e, a) : 0;
	int k = list("sound_codes", l, 128);
	if (k < n) n = k;
	if (n > 0) (*e)->SetIntArrayRegion(e, a, 0, n, l);
}

/* ---- synorel.sys.SysMng ---- */
IF(void, synorel_sys_SysMng, nsysmInit), jint t) { put("sys", "init"); puti("loadpath", t); }
IF(void, synorel_sys_SysMng, nsysmEnd)) { put("sys", "end"); }
IF(jboolean, synorel_sys_SysMng, nsysmCalc)) { bump("sys_calc"); return JNI_TRUE; }
IF(void, synorel_sys_SysMng, nsysmSetAssetManager), jobject m) { put("assets", m ? "set" : NULL); }
IF(void, synorel_sys_SysMng, nsysmSetExFileName), jstring s) { putj(e, "exfile", s); }
IF(void, synorel_sys_SysMng, nsysmResume)) { bump("sys_resume"); }
IF(void, synorel_sys_SysMng, nsysmSetPac), jstring s) { putj(e, "package", s); }
IF(void, synorel_sys_SysMng, nsysmSetSDPath), jstring s) { putj(e, "sdpath", s); }
IF(void, synorel_sys_SysMng, nsysmAllDataPathCreate)) { put("datapath", "created"); }
/* resfiles: "start/size/offset/path;" per entry, as far as the arrays reach */
IF(void, synorel_sys_SysMng, nsysmSetResOffsetArray), jint n, jintArray st, jintArray sz, jintArray of, jobjectArray paths) {
	char b[2048] = "";
	jsize i;
	for (i = 0; i < n && st && sz && of && paths && i < (*e)->GetArrayLength(e, st)
			&& i < (*e)->GetArrayLength(e, sz) && i < (*e)->GetArrayLength(e, of)
			&& i < (*e)->GetArrayLength(e, paths); i++) {
		jint v[3];
		jstring p = (*e)->GetObjectArrayElement(e, paths, i);
		const char *pc = p ? (*e)->GetStringUTFChars(e, p, NULL) : NULL;
		(*e)->GetIntArrayRegion(e, st, i, 1, v);
		(*e)->GetIntArrayRegion(e, sz, i, 1, v + 1);
		(*e)->GetIntArrayRegion(e, of, i, 1, v + 2);
		snprintf(b + strlen(b), sizeof b - strlen(b), "%d/%d/%d/%s;", (int)v[0], (int)v[1], (int)v[2], pc ? pc : "");
		if (pc) (*e)->ReleaseStringUTFChars(e, p, pc);
		if (p) (*e)->DeleteLocalRef(e, p);
	}
	puti("resoffset", n);
	put("resfiles", b);
}

/* ---- synorel.cri.CriMng ---- */
IF(void, synorel_cri_CriMng, jniCriInit)) { put("cri", "init"); }
IF(void, synorel_cri_CriMng, jniCriCalc)) { bump("cri_calc"); }
IF(void, synorel_cri_CriMng, jniCriEnd)) { put("cri", "end"); }
IF(void, synorel_cri_CriMng, jniCriPause), jint f) { puti("cri_pause", f); }
SF(void, synorel_cri_CriMng, jniCriManaInitialize)) { put("mana", "init"); }
SF(void, synorel_cri_CriMng, jniCriManaFinalize)) { put("mana", "end"); }

/* ---- synorel.anim.AnimMng ---- */
IF(void, synorel_anim_AnimMng, ndiInit)) { put("anim", "init"); }
IF(void, synorel_anim_AnimMng, ndiCalc)) { bump("anim_calc"); }
IF(void, synorel_anim_AnimMng, ndiEnd)) { put("anim", "end"); }

/* ---- synorel.scn.SceneMng ---- */
IF(void, synorel_scn_SceneMng, nscmInit)) { put("scene", "init"); }
IF(void, synorel_scn_SceneMng, nscmCalc)) { bump("scene_calc"); }
IF(void, synorel_scn_SceneMng, nscmEnd)) { put("scene", "end"); }
IF(void, synorel_scn_SceneMng, nscmBackPressed)) { bump("backkey"); }
IF(void, synorel_scn_SceneMng, nscmPause)) { put("scene_paused", "true"); }
IF(void, synorel_scn_SceneMng, nscmResume)) { put("scene_paused", "false"); }
IF(void, synorel_scn_SceneMng, nscmDispList)) { bump("scene_list"); }

/* ---- synorel.iface.IFaceMng ---- */
IF(void, synorel_iface_IFaceMng, nifInit)) { put("iface_mng", "init"); }
IF(void, synorel_iface_IFaceMng, nifEnd)) { put("iface_mng", "end"); }

/* ---- stubs.EngineProbe (test probe) ---- */
SF(jstring, stubs_EngineProbe, get), jstring key) {
	const char *k;
	jstring r;
	if (!key || !(k = (*e)->GetStringUTFChars(e, key, NULL))) return NULL;
	r = getj(e, k, NULL);
	(*e)->ReleaseStringUTFChars(e, key, k);
	return r;
}
SF(void, stubs_EngineProbe, set), jstring key, jstring value) {
	const char *k;
	if (!key || !(k = (*e)->GetStringUTFChars(e, key, NULL))) return;
	putj(e, k, value);
	(*e)->ReleaseStringUTFChars(e, key, k);
}
