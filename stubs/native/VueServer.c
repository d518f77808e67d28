/*
 * libVueServer.so - a stand-in for the native viewing engine and its licence store.
 *
 * The real engine cannot be had. This library only gives the server a loadable "VueServer"
 * library whose symbols match every native method of
 *   com.melsanor.jvueserver.docserver.JVcetControlImpl (102 natives) and
 *   com.melsanor.jvueserver.CJNILicenseManager         (15 natives).
 * It renders nothing and converts nothing. Written from the Java callers:
 *
 *  Engine side
 *   - createVcetControl / cloneVcetControl hand out a new id (1, 2, 3 ...) each time; the id
 *     remembers the file opened into it (a clone copies it), destroyVcetControl forgets it.
 *   - fileOpen throws com.melsanor.core.VueRemoteException(String) when the file does not exist
 *     (or the control id is unknown); otherwise it records the file.
 *   - Info calls answer from what they were given: fileInfoEx builds a PAN_CtlFileInfo with the
 *     file name, its size, its modification time (ms) and one page; fileGetPage answers page 1.
 *   - Everything else returns an empty result: null, an empty array of the declared element class
 *     (FindClass + NewObjectArray), an empty primitive array, 0 or false. No rendering.
 *
 *  Licence side (always refuses, makes no key, lets nothing pass)
 *   - no base licence (null), no server licences (empty String[]), verify/add give false,
 *     token notify answers 1 ("no more tokens"), token count 0.
 *   - the rest answer from the machine or the settings: base dir = the working directory of the
 *     process (with a trailing '/'), processor count from sysconf, fixed version/build strings of
 *     this stand-in, date never rolled back (no time is kept), and sessions are saved to / cleared
 *     from the [Sessions] section of the INI file named in initializeLibrary(ini, env), read
 *     relative to the base dir exactly as JVueSettings.loadIniFile() reads it.
 */
#define _POSIX_C_SOURCE 200809L

#include <jni.h>

#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <unistd.h>

#define STANDIN_VERSION "0.0-stand-in"
#define STANDIN_BUILD   "0: stand-in (no native viewing engine)"
#define DEFAULT_INI     "VueServer.ini"
#define SESSIONS        "Sessions"

#define VUE_EXCEPTION   "com/melsanor/core/VueRemoteException"
#define CORE(name)      "com/melsanor/core/" name

#define JVCET(name) JNICALL Java_com_melsanor_jvueserver_docserver_JVcetControlImpl_##name
#define LICMGR(name) JNICALL Java_com_melsanor_jvueserver_CJNILicenseManager_##name

/* ---------------------------------------------------------------------------------------------
 * helpers
 * ------------------------------------------------------------------------------------------- */

static void throw_vue(JNIEnv *env, const char *message)
{
    jclass cls = (*env)->FindClass(env, VUE_EXCEPTION);
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, message);
}

static jobjectArray empty_array(JNIEnv *env, const char *elementClass)
{
    jclass cls = (*env)->FindClass(env, elementClass);
    if (cls == NULL)
        return NULL; /* NoClassDefFoundError is pending */
    return (*env)->NewObjectArray(env, 0, cls, NULL);
}

static jbyteArray empty_bytes(JNIEnv *env)
{
    return (*env)->NewByteArray(env, 0);
}

/* Copies a Java string into malloc'ed UTF-8; NULL for a null string. */
static char *dup_string(JNIEnv *env, jstring str)
{
    const char *utf;
    char *copy;
    if (str == NULL)
        return NULL;
    utf = (*env)->GetStringUTFChars(env, str, NULL);
    if (utf == NULL)
        return NULL;
    copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, str, utf);
    return copy;
}

/* ---------------------------------------------------------------------------------------------
 * controls: id -> opened file
 * ------------------------------------------------------------------------------------------- */

struct control {
    jlong id;
    char *file;
    struct control *next;
};

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static struct control *g_controls = NULL;
static jlong g_nextId = 1;
static char *g_iniFile = NULL;

/* g_lock must be held */
static struct control *find_control(jlong id)
{
    struct control *c;
    for (c = g_controls; c != NULL; c = c->next)
        if (c->id == id)
            return c;
    return NULL;
}

static jlong new_control(const char *file)
{
    struct control *c = calloc(1, sizeof(*c));
    jlong id;
    if (c == NULL)
        return 0;
    pthread_mutex_lock(&g_lock);
    c->id = id = g_nextId++;
    c->file = (file != NULL) ? strdup(file) : NULL;
    c->next = g_controls;
    g_controls = c;
    pthread_mutex_unlock(&g_lock);
    return id;
}

/* Returns a malloc'ed copy of the control's file (NULL if none); *known tells if the id exists. */
static char *control_file(jlong id, int *known)
{
    struct control *c;
    char *file = NULL;
    pthread_mutex_lock(&g_lock);
    c = find_control(id);
    *known = (c != NULL);
    if (c != NULL && c->file != NULL)
        file = strdup(c->file);
    pthread_mutex_unlock(&g_lock);
    return file;
}

/* ---------------------------------------------------------------------------------------------
 * base dir and INI sessions
 * ------------------------------------------------------------------------------------------- */

/* malloc'ed working directory with a trailing '/' */
static char *base_dir(void)
{
    char buf[4096];
    size_t len;
    char *dir;
    if (getcwd(buf, sizeof(buf) - 1) == NULL)
        return NULL;
    len = strlen(buf);
    if (len == 0 || buf[len - 1] != '/') {
        buf[len++] = '/';
        buf[len] = '\0';
    }
    dir = strdup(buf);
    return dir;
}

/* malloc'ed path of the INI file: base dir + the name given to initializeLibrary */
static char *ini_path(void)
{
    char *dir = base_dir();
    const char *ini;
    char *path;
    if (dir == NULL)
        return NULL;
    pthread_mutex_lock(&g_lock);
    ini = (g_iniFile != NULL) ? g_iniFile : DEFAULT_INI;
    path = malloc(strlen(dir) + strlen(ini) + 1);
    if (path != NULL) {
        strcpy(path, dir);
        strcat(path, ini);
    }
    pthread_mutex_unlock(&g_lock);
    free(dir);
    return path;
}

static const char *skip_blanks(const char *s)
{
    while (*s == ' ' || *s == '\t')
        s++;
    return s;
}

/* Is this line the header of section `name` (case-insensitive, like SectionPropertiesFile)? */
static int is_section(const char *line, const char *name, int *isHeader)
{
    const char *s = skip_blanks(line);
    const char *end;
    size_t n;
    *isHeader = (*s == '[');
    if (!*isHeader)
        return 0;
    s = skip_blanks(s + 1);
    end = strrchr(s, ']');
    if (end == NULL)
        end = s + strcspn(s, "\r\n");
    while (end > s && (end[-1] == ' ' || end[-1] == '\t'))
        end--;
    n = strlen(name);
    return ((size_t) (end - s) == n) && strncasecmp(s, name, n) == 0;
}

/* Is this line an entry `key=...` (key compared trimmed, case-insensitive)? */
static int is_entry(const char *line, const char *key)
{
    const char *s = skip_blanks(line);
    const char *eq = strchr(s, '=');
    const char *end;
    size_t n;
    if (eq == NULL || eq == s)
        return 0;
    end = eq;
    while (end > s && (end[-1] == ' ' || end[-1] == '\t'))
        end--;
    n = strlen(key);
    return ((size_t) (end - s) == n) && strncasecmp(s, key, n) == 0;
}

/*
 * Rewrites the INI file: every `key=` line of [Sessions] is dropped; when value is not NULL,
 * `key=value` is written in its place (or at the end of the section, which is added when
 * missing). Returns 1 if an entry for key was found, 0 if not, -1 on an I/O error.
 */
static int update_session(const char *path, const char *key, const char *value)
{
    FILE *in, *out;
    char *tmp;
    char *line = NULL;
    size_t cap = 0;
    int inSection = 0, sawSection = 0, found = 0, written = (value == NULL);
    int isHeader, blanks = 0;

    tmp = malloc(strlen(path) + 5);
    if (tmp == NULL)
        return -1;
    sprintf(tmp, "%s.tmp", path);
    out = fopen(tmp, "w");
    if (out == NULL) {
        free(tmp);
        return -1;
    }
    in = fopen(path, "r"); /* a missing file is created */
    while (in != NULL && getline(&line, &cap, in) != -1) {
        int header = is_section(line, SESSIONS, &isHeader);
        if (inSection && *skip_blanks(line) != '\0' && strchr("\r\n", *skip_blanks(line)) != NULL) {
            blanks++; /* blank lines at the end of the section stay after a new entry */
            continue;
        }
        if (isHeader) {
            if (inSection && !written) {
                fprintf(out, "%s=%s\n", key, value);
                written = 1;
            }
            inSection = header;
            sawSection |= header;
        } else if (inSection && is_entry(line, key)) {
            found = 1;
            if (!written) {
                fprintf(out, "%s=%s\n", key, value);
                written = 1;
            }
            continue;
        }
        for (; blanks > 0; blanks--)
            fputc('\n', out);
        fputs(line, out);
        if (strchr(line, '\n') == NULL)
            fputc('\n', out);
    }
    free(line);
    if (!written) {
        if (!sawSection)
            fprintf(out, "[%s]\n", SESSIONS);
        fprintf(out, "%s=%s\n", key, value);
    }
    for (; blanks > 0; blanks--)
        fputc('\n', out);
    if (in != NULL)
        fclose(in);
    if (fclose(out) != 0 || rename(tmp, path) != 0) {
        unlink(tmp);
        free(tmp);
        return -1;
    }
    free(tmp);
    return found;
}

/* ---------------------------------------------------------------------------------------------
 * JVcetControlImpl: library, thread and controls
 * ------------------------------------------------------------------------------------------- */

JNIEXPORT void JVCET(initializeLibrary)(JNIEnv *env, jclass cls, jstring lib3rd, jobjectArray libpath)
{
    char *ini = dup_string(env, lib3rd);
    pthread_mutex_lock(&g_lock);
    free(g_iniFile);
    g_iniFile = ini;
    pthread_mutex_unlock(&g_lock);
    fprintf(stderr, "VueServer stand-in library: no native viewing engine, nothing is rendered\n");
}

JNIEXPORT jboolean JVCET(startThread)(JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JVCET(stopThread)(JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNIEXPORT jlong JVCET(createVcetControl)(JNIEnv *env, jobject self, jstring initFile)
{
    return new_control(NULL);
}

JNIEXPORT jlong JVCET(cloneVcetControl)(JNIEnv *env, jobject self, jlong controlId)
{
    int known;
    char *file = control_file(controlId, &known);
    jlong id = 0;
    if (!known)
        throw_vue(env, "Unknown control");
    else
        id = new_control(file);
    free(file);
    return id;
}

JNIEXPORT void JVCET(destroyVcetControl)(JNIEnv *env, jobject self, jlong controlId)
{
    struct control **p, *c;
    pthread_mutex_lock(&g_lock);
    for (p = &g_controls; (c = *p) != NULL; p = &c->next) {
        if (c->id == controlId) {
            *p = c->next;
            free(c->file);
            free(c);
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JVCET(updateProfile)(JNIEnv *env, jobject self, jlong controlId, jobjectArray entries)
{
}

JNIEXPORT void JVCET(updateResolvedResources)(JNIEnv *env, jobject self, jlong controlId,
                                              jobjectArray entries)
{
}

JNIEXPORT void JVCET(invalidatePrivilegeManager)(JNIEnv *env, jobject self)
{
}

/* ---------------------------------------------------------------------------------------------
 * JVcetControlImpl: open and info
 * ------------------------------------------------------------------------------------------- */

JNIEXPORT void JVCET(fileOpen)(JNIEnv *env, jobject self, jlong controlId, jstring inputFile,
                               jstring outputFile, jint flags, jstring dialogTitle,
                               jboolean isRedlining)
{
    char *file = dup_string(env, inputFile);
    struct stat st;
    struct control *c;
    char msg[4200];

    if (file == NULL) {
        if (!(*env)->ExceptionCheck(env))
            throw_vue(env, "File name not specified");
        return;
    }
    if (stat(file, &st) != 0) {
        snprintf(msg, sizeof(msg), "Unable to open file %s: %s", file, strerror(errno));
        free(file);
        throw_vue(env, msg);
        return;
    }
    pthread_mutex_lock(&g_lock);
    c = find_control(controlId);
    if (c != NULL) {
        free(c->file);
        c->file = file;
        file = NULL;
    }
    pthread_mutex_unlock(&g_lock);
    if (c == NULL) {
        free(file);
        throw_vue(env, "Unknown control");
    }
}

/* The insertion of page 1: origin, unit scale and dpi points at 0 (the engine's defaults). */
static void set_insertion(JNIEnv *env, jclass infoClass, jobject info)
{
    jclass insClass = (*env)->FindClass(env, "com/melsanor/core/PAN_CtlFileInfo$Ins");
    jclass pointClass = (*env)->FindClass(env, "com/melsanor/core/PAN_CtlPoint");
    const char *fields[] = { "offset", "scale", "dpi" };
    jobject ins;
    int i;
    if (insClass == NULL || pointClass == NULL)
        return;
    ins = (*env)->NewObject(env, insClass, (*env)->GetMethodID(env, insClass, "<init>", "()V"));
    for (i = 0; i < 3; i++) {
        jobject point = (*env)->NewObject(env, pointClass, (*env)->GetMethodID(env, pointClass, "<init>", "()V"));
        (*env)->SetObjectField(env, ins, (*env)->GetFieldID(env, insClass, fields[i], "Lcom/melsanor/core/PAN_CtlPoint;"), point);
    }
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, infoClass, "setInsertion",
            "(Lcom/melsanor/core/PAN_CtlFileInfo$Ins;)V"), ins);
}

JNIEXPORT jobject JVCET(fileInfoEx)(JNIEnv *env, jobject self, jlong controlId, jboolean shallow)
{
    jclass cls = (*env)->FindClass(env, CORE("PAN_CtlFileInfo"));
    jmethodID ctor;
    jobject info;
    int known;
    char *file;
    struct stat st;

    if (cls == NULL)
        return NULL;
    ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    if (ctor == NULL)
        return NULL;
    info = (*env)->NewObject(env, cls, ctor);
    if (info == NULL)
        return NULL;
    file = control_file(controlId, &known);
    if (file != NULL) {
        jmethodID setFileName = (*env)->GetMethodID(env, cls, "setFileName", "(Ljava/lang/String;)V");
        jmethodID setFileSize = (*env)->GetMethodID(env, cls, "setFileSize", "(I)V");
        jmethodID setDate = (*env)->GetMethodID(env, cls, "setDate", "(J)V");
        jmethodID setPagesNumber = (*env)->GetMethodID(env, cls, "setPagesNumber", "(I)V");
        jstring name;
        if (setFileName == NULL || setFileSize == NULL || setDate == NULL || setPagesNumber == NULL) {
            free(file);
            return NULL;
        }
        name = (*env)->NewStringUTF(env, file);
        (*env)->CallVoidMethod(env, info, setFileName, name);
        if (stat(file, &st) == 0) {
            (*env)->CallVoidMethod(env, info, setFileSize, (jint) st.st_size);
            (*env)->CallVoidMethod(env, info, setDate, (jlong) st.st_mtime * 1000);
        }
        (*env)->CallVoidMethod(env, info, setPagesNumber, (jint) 1);
        set_insertion(env, cls, info);
        free(file);
    }
    return info;
}

JNIEXPORT jint JVCET(fileGetPage)(JNIEnv *env, jobject self, jlong controlId)
{
    return 1;
}

JNIEXPORT void JVCET(fileSetPage)(JNIEnv *env, jobject self, jlong controlId, jint pageNumber)
{
}

JNIEXPORT jstring JVCET(getStringFileType)(JNIEnv *env, jobject self, jlong controlId)
{
    return NULL;
}

JNIEXPORT jboolean JVCET(fileIsMetafileAllowed)(JNIEnv *env, jobject self, jlong controlId)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JVCET(fileUsesMetafile)(JNIEnv *env, jobject self, jlong controlId)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JVCET(fileCreateMetafile)(JNIEnv *env, jobject self, jlong controlId,
                                             jstring fileName)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JVCET(fileIsPasswordProtected)(JNIEnv *env, jobject self, jlong controlId)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JVCET(fileIsPrintingUsesDIB)(JNIEnv *env, jobject self, jlong controlId)
{
    return JNI_FALSE;
}

JNIEXPORT jint JVCET(fileGetNumDisplayLists)(JNIEnv *env, jobject self, jlong controlId)
{
    return 0;
}

JNIEXPORT jint JVCET(fileGetBlock)(JNIEnv *env, jobject self, jlong controlId)
{
    return 0;
}

JNIEXPORT jobject JVCET(fileGetView)(JNIEnv *env, jobject self, jlong controlId)
{
    return NULL;
}

JNIEXPORT jobject JVCET(fileGetGlobalAttributeInfo)(JNIEnv *env, jobject self, jlong controlId,
                                                    jstring tagName, jobject content)
{
    return NULL;
}

/* ---------------------------------------------------------------------------------------------
 * JVcetControlImpl: lists (empty arrays of the declared class)
 * ------------------------------------------------------------------------------------------- */

JNIEXPORT jobjectArray JVCET(fileGetResourceInfoState)(JNIEnv *env, jobject self, jlong controlId)
{
    return empty_array(env, CORE("PAN_RESOURCEINFO"));
}

JNIEXPORT jobjectArray JVCET(fileGetBookmarks)(JNIEnv *env, jobject self, jlong controlId)
{
    return empty_array(env, CORE("PAN_BOOKMARK"));
}

JNIEXPORT jobjectArray JVCET(fileGetLinks)(JNIEnv *env, jobject self, jlong controlId)
{
    return empty_array(env, CORE("PAN_LINK"));
}

JNIEXPORT jobjectArray JVCET(fileGetSpreadSheetDimensions)(JNIEnv *env, jobject self, jlong controlId)
{
    return empty_array(env, "[I");
}

JNIEXPORT jobjectArray JVCET(fileGetLineStyleTable)(JNIEnv *env, jobject self, jlong controlId)
{
    return empty_array(env, CORE("PAN_CtlLineStyle"));
}

JNIEXPORT jobjectArray JVCET(fileGetBlocksNames)(JNIEnv *env, jobject self, jlong controlId)
{
    return empty_array(env, CORE("PAN_BLOCK"));
}

JNIEXPORT jobjectArray JVCET(fileGetViewsNames)(JNIEnv *env, jobject self, jlong controlId)
{
    return empty_array(env, CORE("PAN_VIEW"));
}

JNIEXPORT jobjectArray JVCET(fileGetViewportsState)(JNIEnv *env, jobject self, jlong controlId)
{
    return empty_array(env, CORE("PAN_VIEWPORT"));
}

JNIEXPORT jobjectArray JVCET(fileGetLayersState)(JNIEnv *env, jobject self, jlong controlId)
{
    return empty_array(env, CORE("PAN_LAYER"));
}

JNIEXPORT jobjectArray JVCET(fileGetXRefsState)(JNIEnv *env, jobject self, jlong controlId)
{
    return empty_array(env, CORE("PAN_XREF"));
}

JNIEXPORT jobjectArray JVCET(fileGetStrings)(JNIEnv *env, jobject self, jlong controlId)
{
    return empty_array(env, "java/lang/String");
}

JNIEXPORT jobjectArray JVCET(fileGetConvertFormats)(JNIEnv *env, jobject self, jlong controlId)
{
    return empty_array(env, CORE("PAN_Format"));
}

JNIEXPORT jobjectArray JVCET(markupGetList)(JNIEnv *env, jobject self, jstring path)
{
    return empty_array(env, "java/lang/String");
}

JNIEXPORT jobjectArray JVCET(fileGetEntityLists)(JNIEnv *env, jobject self, jlong controlId,
                                                 jobjectArray listTypes)
{
    return empty_array(env, CORE("EntityListData"));
}

JNIEXPORT jobjectArray JVCET(fileExtractTo)(JNIEnv *env, jobject self, jlong controlId,
                                            jstring directoryPath)
{
    return empty_array(env, "java/lang/String");
}

JNIEXPORT jobjectArray JVCET(fileGetDRCViolationDetails)(JNIEnv *env, jobject self, jlong controlId,
                                                         jobjectArray drcViolations)
{
    return empty_array(env, CORE("DRCViolation"));
}

JNIEXPORT jobjectArray JVCET(fileGetMetafileBandListData)(JNIEnv *env, jobject self, jlong controlId,
                                                          jobjectArray bandLists)
{
    return empty_array(env, CORE("BandListData"));
}

JNIEXPORT jobjectArray JVCET(fileGetBomAttributes)(JNIEnv *env, jobject self, jlong controlId,
                                                   jboolean unused)
{
    return empty_array(env, "java/lang/Object");
}

JNIEXPORT jobjectArray JVCET(fileGetBom)(JNIEnv *env, jobject self, jlong controlId,
                                         jobjectArray attrList, jboolean syntax)
{
    return empty_array(env, "java/lang/Object");
}

JNIEXPORT jdoubleArray JVCET(fileGet3DModelViewTransform)(JNIEnv *env, jobject self, jlong controlId)
{
    return (*env)->NewDoubleArray(env, 0);
}

/* ---------------------------------------------------------------------------------------------
 * JVcetControlImpl: state setters (nothing to keep)
 * ------------------------------------------------------------------------------------------- */

JNIEXPORT void JVCET(fileCancelCurrentTask)(JNIEnv *env, jobject self, jlong controlId)
{
}

JNIEXPORT void JVCET(enableExcessScroll)(JNIEnv *env, jobject self, jlong controlId, jboolean enable)
{
}

JNIEXPORT void JVCET(fileSetBlock)(JNIEnv *env, jobject self, jlong controlId, jint blockId)
{
}

JNIEXPORT void JVCET(fileAddEntityHighlight)(JNIEnv *env, jobject self, jlong controlId,
                                             jobjectArray entities)
{
}

JNIEXPORT void JVCET(fileRemoveEntityHighlight)(JNIEnv *env, jobject self, jlong controlId,
                                                jobjectArray entities)
{
}

JNIEXPORT void JVCET(fileClearEntityHighlight)(JNIEnv *env, jobject self, jlong controlId)
{
}

JNIEXPORT void JVCET(fileSetViewportsState)(JNIEnv *env, jobject self, jlong controlId,
                                            jobjectArray viewportStates)
{
}

JNIEXPORT void JVCET(fileSetLayersState)(JNIEnv *env, jobject self, jlong controlId,
                                         jobjectArray layers)
{
}

JNIEXPORT void JVCET(fileSetXRefsState)(JNIEnv *env, jobject self, jlong controlId, jobjectArray xrefs)
{
}

JNIEXPORT void JVCET(fileSetView)(JNIEnv *env, jobject self, jlong controlId, jobject view,
                                  jint viewportNumber)
{
}

JNIEXPORT void JVCET(fileSetRotate)(JNIEnv *env, jobject self, jlong controlId, jint angle)
{
}

JNIEXPORT void JVCET(fileSetFlip)(JNIEnv *env, jobject self, jlong controlId, jint flipValue)
{
}

JNIEXPORT jlong JVCET(fileGetImageEx)(JNIEnv *env, jobject self, jlong controlId, jint mode)
{
    return 0;
}

JNIEXPORT void JVCET(fileSetImageEx)(JNIEnv *env, jobject self, jlong controlId, jint mode, jlong image)
{
}

JNIEXPORT void JVCET(fileSetTileMode)(JNIEnv *env, jobject self, jlong controlId, jint mode)
{
}

JNIEXPORT void JVCET(fileSetBaseFont)(JNIEnv *env, jobject self, jlong controlId, jobject font)
{
}

JNIEXPORT void JVCET(fileEnableModes)(JNIEnv *env, jobject self, jlong controlId, jint modes,
                                      jboolean flag)
{
}

JNIEXPORT void JVCET(fileEnableOptions)(JNIEnv *env, jobject self, jlong controlId, jint optionsMask,
                                        jint optionsValue)
{
}

JNIEXPORT void JVCET(fileEndCompare)(JNIEnv *env, jobject self, jlong controlId, jint result)
{
}

JNIEXPORT void JVCET(fileShow3DEntity)(JNIEnv *env, jobject self, jlong controlId, jint bracketTree,
                                       jobjectArray showEntity)
{
}

JNIEXPORT void JVCET(fileSet3DState)(JNIEnv *env, jobject self, jlong controlId, jobject entityStates)
{
}

JNIEXPORT void JVCET(fileRestore3DState)(JNIEnv *env, jobject self, jlong controlId,
                                         jintArray entitiesWithSubtree)
{
}

JNIEXPORT void JVCET(fileSimplifyModel)(JNIEnv *env, jobject self, jlong controlId, jobject releaseData)
{
}

JNIEXPORT void JVCET(fileSetEntityAttributes)(JNIEnv *env, jobject self, jlong controlId,
                                              jobjectArray handles, jobjectArray attributes)
{
}

JNIEXPORT void JVCET(fileReleaseCachedData)(JNIEnv *env, jobject self, jlong controlId, jint options)
{
}

/* ---------------------------------------------------------------------------------------------
 * JVcetControlImpl: rendering, conversion, 2D/3D queries (no engine: empty results)
 * ------------------------------------------------------------------------------------------- */

JNIEXPORT jobject JVCET(fileGetPartialResults)(JNIEnv *env, jobject self, jlong controlId,
                                               jobjectArray reservedIds)
{
    return NULL;
}

JNIEXPORT jobject JVCET(fileRender)(JNIEnv *env, jobject self, jlong controlId, jobject rndOptions,
                                    jintArray renderableFlags, jobject byteBuffer)
{
    return NULL;
}

JNIEXPORT jbyteArray JVCET(fileRenderToByte)(JNIEnv *env, jobject self, jlong controlId,
                                             jobject rndOptions, jintArray renderableFlags)
{
    return empty_bytes(env);
}

JNIEXPORT jobject JVCET(fileSearch)(JNIEnv *env, jobject self, jlong controlId, jobject searchInfo)
{
    return NULL;
}

JNIEXPORT jbyteArray JVCET(fileGetDrawingInfo)(JNIEnv *env, jobject self, jlong controlId,
                                               jstring formatId, jstring blockNameUc, jobject range)
{
    return empty_bytes(env);
}

JNIEXPORT jstring JVCET(fileConvert)(JNIEnv *env, jobject self, jlong controlId, jobject options,
                                     jintArray rasterWidth)
{
    return NULL;
}

JNIEXPORT jstring JVCET(fileConvert3D)(JNIEnv *env, jobject self, jlong controlId, jobject options)
{
    return NULL;
}

JNIEXPORT jbyteArray JVCET(convertToWMF)(JNIEnv *env, jobject self, jbyteArray content)
{
    return empty_bytes(env);
}

JNIEXPORT jlong JVCET(manageDisplayList)(JNIEnv *env, jobject self, jlong controlId, jboolean tracking)
{
    return 0;
}

JNIEXPORT jstring JVCET(markupGetFile)(JNIEnv *env, jobject self, jstring path, jstring name)
{
    return NULL;
}

JNIEXPORT jstring JVCET(markupSetFile)(JNIEnv *env, jobject self, jstring path, jstring name,
                                       jstring url)
{
    return NULL;
}

JNIEXPORT jbyteArray JVCET(convertMarkup)(JNIEnv *env, jobject self, jlong controlId,
                                          jstring xmlMarkup, jbyteArray rasterMarkup, jobject options)
{
    return empty_bytes(env);
}

JNIEXPORT jbyteArray JVCET(fileGet3DTreeStream)(JNIEnv *env, jobject self, jlong controlId, jint mode,
                                                jint index)
{
    return empty_bytes(env);
}

JNIEXPORT jstring JVCET(fileGet3DMesh)(JNIEnv *env, jobject self, jlong controlId, jint index,
                                       jboolean hiddenEntity, jbyte units)
{
    return NULL;
}

JNIEXPORT jstring JVCET(fileGet3DJetMesh)(JNIEnv *env, jobject self, jlong controlId, jint index,
                                          jdouble resolution, jboolean triangulate,
                                          jboolean hiddenEntity, jbyte units)
{
    return NULL;
}

JNIEXPORT jstring JVCET(fileGet3DJetMeshTriangles)(JNIEnv *env, jobject self, jlong controlId,
                                                   jint index, jint triangleCount,
                                                   jboolean triangulate, jboolean getTriangles,
                                                   jbyte units)
{
    return NULL;
}

JNIEXPORT jbyteArray JVCET(fileGet3DModelData)(JNIEnv *env, jobject self, jlong controlId, jint index,
                                               jobjectArray requests, jboolean hiddenEntity,
                                               jboolean useSophiaTriangles, jbyte units)
{
    return empty_bytes(env);
}

JNIEXPORT jstring JVCET(fileGet3DJetMeshes)(JNIEnv *env, jobject self, jlong controlId,
                                            jintArray bracketTree, jintArray lowerSpan,
                                            jintArray upperSpan)
{
    return NULL;
}

JNIEXPORT jobject JVCET(fileCompare3DModel)(JNIEnv *env, jobject self, jlong controlId, jobject mode,
                                            jstring filePathA, jstring filePathB)
{
    return NULL;
}

JNIEXPORT jobject JVCET(fileImport3DModel)(JNIEnv *env, jobject self, jlong controlId,
                                           jobject importMode, jstring filePathC, jstring filePathD)
{
    return NULL;
}

JNIEXPORT jbyteArray JVCET(fileGet3DEntityAttributes)(JNIEnv *env, jobject self, jlong controlId,
                                                      jintArray bracketTree)
{
    return empty_bytes(env);
}

JNIEXPORT jobject JVCET(fileGet3DMinimumDistance)(JNIEnv *env, jobject self, jlong controlId,
                                                  jint index, jobjectArray enthdrListA,
                                                  jobjectArray enthdrListB)
{
    return NULL;
}

JNIEXPORT jobject JVCET(fileGet3DCollisions)(JNIEnv *env, jobject self, jlong controlId, jint options,
                                             jobjectArray entityHeaders1, jobjectArray entityHeaders2,
                                             jdouble tolerance, jboolean optionFlag1,
                                             jboolean optionFlag2, jobject savedSubtrees)
{
    return NULL;
}

JNIEXPORT jbyteArray JVCET(fileGetEntityDefinitions)(JNIEnv *env, jobject self, jlong controlId)
{
    return empty_bytes(env);
}

JNIEXPORT jbyteArray JVCET(fileGetExtentsForEntityRange)(JNIEnv *env, jobject self, jlong controlId,
                                                         jstring sourcedataFileName, jint first,
                                                         jint last)
{
    return empty_bytes(env);
}

JNIEXPORT jdouble JVCET(fileGetMinAcuteAngle)(JNIEnv *env, jobject self, jlong controlId,
                                              jstring inputStream)
{
    return 0.0;
}

JNIEXPORT jbyteArray JVCET(fileSetHighlight)(JNIEnv *env, jobject self, jlong controlId,
                                             jobjectArray showEntity)
{
    return empty_bytes(env);
}

JNIEXPORT jobject JVCET(fileGetHits)(JNIEnv *env, jobject self, jlong controlId, jobject snap)
{
    return NULL;
}

JNIEXPORT jobject JVCET(fileGetDesignRuleViolations)(JNIEnv *env, jobject self, jlong controlId,
                                                     jobject request)
{
    return NULL;
}

JNIEXPORT jint JVCET(fileGetPageForEntity)(JNIEnv *env, jobject self, jlong controlId,
                                           jstring sourcedataFileName, jstring inputStream)
{
    return 0;
}

JNIEXPORT jint JVCET(fileGetMetafileBandCount)(JNIEnv *env, jobject self, jlong controlId,
                                               jint metafileNumber)
{
    return 0;
}

JNIEXPORT jbyteArray JVCET(fileGetMetafileBand)(JNIEnv *env, jobject self, jlong controlId,
                                                jint metafileNumber, jint bandNumber)
{
    return empty_bytes(env);
}

JNIEXPORT jobject JVCET(fileGetMinimumDistance)(JNIEnv *env, jobject self, jlong controlId,
                                                jobject minDistData)
{
    return NULL;
}

JNIEXPORT jboolean JVCET(fileProcessSymbolLibrary)(JNIEnv *env, jobject self, jlong controlId,
                                                   jobject symLib)
{
    return JNI_FALSE;
}

/* ---------------------------------------------------------------------------------------------
 * CJNILicenseManager
 * ------------------------------------------------------------------------------------------- */

JNIEXPORT void LICMGR(NATIVE_1saveSession)(JNIEnv *env, jclass cls, jstring theSessionID,
                                           jstring responseFile)
{
    char *key = dup_string(env, theSessionID);
    char *value = dup_string(env, responseFile);
    char *path = ini_path();
    char msg[4200];

    if (key == NULL || value == NULL || path == NULL) {
        if (!(*env)->ExceptionCheck(env))
            throw_vue(env, "Unable to save session: no session, value or INI path");
    } else if (update_session(path, key, value) < 0) {
        snprintf(msg, sizeof(msg), "Unable to save session in %s: %s", path, strerror(errno));
        throw_vue(env, msg);
    }
    free(key);
    free(value);
    free(path);
}

JNIEXPORT jboolean LICMGR(NATIVE_1clearSession)(JNIEnv *env, jclass cls, jstring theRemoteSession)
{
    char *key = dup_string(env, theRemoteSession);
    char *path = ini_path();
    char msg[4200];
    int found = 0;

    if (key == NULL || path == NULL) {
        if (!(*env)->ExceptionCheck(env))
            throw_vue(env, "Unable to clear session: no session or INI path");
    } else if ((found = update_session(path, key, NULL)) < 0) {
        snprintf(msg, sizeof(msg), "Unable to clear session in %s: %s", path, strerror(errno));
        throw_vue(env, msg);
        found = 0;
    }
    free(key);
    free(path);
    return found ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring LICMGR(NATIVE_1getBuildInfo)(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, STANDIN_BUILD);
}

JNIEXPORT jstring LICMGR(NATIVE_1getJVueVersion)(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, STANDIN_VERSION);
}

/* major, minor, revision, build date, build time, build "hat" */
JNIEXPORT jobjectArray LICMGR(NATIVE_1getDllFileVersionInfo)(JNIEnv *env, jclass cls)
{
    static const char *info[] = { "0", "0", "0", "-", "-", "stand-in" };
    jsize i, n = (jsize) (sizeof(info) / sizeof(info[0]));
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jobjectArray array;
    if (string == NULL)
        return NULL;
    array = (*env)->NewObjectArray(env, n, string, NULL);
    for (i = 0; array != NULL && i < n; i++)
        (*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, info[i]));
    return array;
}

JNIEXPORT jstring LICMGR(NATIVE_1getBaseDir)(JNIEnv *env, jclass cls)
{
    char *dir = base_dir();
    jstring result;
    if (dir == NULL) {
        throw_vue(env, "Unable to get the base directory");
        return NULL;
    }
    result = (*env)->NewStringUTF(env, dir);
    free(dir);
    return result;
}

JNIEXPORT jint LICMGR(NATIVE_1getNumProcessors)(JNIEnv *env, jclass cls)
{
    long n = sysconf(_SC_NPROCESSORS_ONLN);
    return (jint) (n > 0 ? n : 1);
}

/* No base licence. */
JNIEXPORT jstring LICMGR(NATIVE_1getLicense)(JNIEnv *env, jclass cls)
{
    return NULL;
}

/* Nothing is ever added. */
JNIEXPORT jboolean LICMGR(NATIVE_1addServerLicense)(JNIEnv *env, jclass cls, jstring theSN,
                                                    jstring theProductName, jobjectArray theInst)
{
    return JNI_FALSE;
}

/* No server licences. */
JNIEXPORT jobjectArray LICMGR(NATIVE_1getServerLicenses)(JNIEnv *env, jclass cls)
{
    return empty_array(env, "java/lang/String");
}

/* 1 = no more tokens are available. */
JNIEXPORT jint LICMGR(NATIVE_1tokenNotify)(JNIEnv *env, jclass cls, jbyte theMessage)
{
    return 1;
}

JNIEXPORT jint LICMGR(NATIVE_1getTotalTokenCount)(JNIEnv *env, jclass cls)
{
    return 0;
}

/* No last-known time is kept, so no roll-back is ever seen. */
JNIEXPORT jboolean LICMGR(NATIVE_1dateTimeRolledBack)(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean LICMGR(NATIVE_1verifySerialNumber)(JNIEnv *env, jclass cls, jstring theCode)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean LICMGR(NATIVE_1verifyLicense)(JNIEnv *env, jclass cls, jstring theSerialNumber)
{
    return JNI_FALSE;
}
