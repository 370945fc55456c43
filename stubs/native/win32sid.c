/*
 * Stand-in for the Windows JNI library win32sid, which maps account names to SIDs and
 * back through the Windows account database. This one uses the local Unix account
 * database and gives each user the SID Samba gives Unix users: S-1-22-1-<uid>.
 * The system name is not used: only local accounts are known.
 */
#include <jni.h>
#include <pwd.h>
#include <stdlib.h>
#include <string.h>

#define SID_LENGTH 16
#define PW_BUFFER_SIZE 4096

/* byte[] getSid(String sSystemName, String sAccount): the binary SID, or null for an unknown account */
JNIEXPORT jbyteArray JNICALL Java_com_evtavel_util_Win32Sid_getSid(JNIEnv *env, jobject self, jstring systemName, jstring account)
{
    const char *name;
    struct passwd pwd, *pw;
    char buf[PW_BUFFER_SIZE];
    unsigned char sid[SID_LENGTH];
    unsigned int uid;
    jbyteArray result;

    if (account == NULL)
        return NULL;
    name = (*env)->GetStringUTFChars(env, account, NULL);
    if (getpwnam_r(name, &pwd, buf, sizeof(buf), &pw) != 0)
        pw = NULL;
    (*env)->ReleaseStringUTFChars(env, account, name);
    if (pw == NULL)
        return NULL;

    uid = (unsigned int) pw->pw_uid;
    memset(sid, 0, sizeof(sid));
    sid[0] = 1;              /* revision */
    sid[1] = 2;              /* sub-authority count */
    sid[7] = 22;             /* identifier authority 22, big-endian over six bytes: Unix users and groups */
    sid[8] = 1;              /* first sub-authority, little-endian: 1 for users */
    sid[12] = uid & 0xff;    /* second sub-authority: the uid */
    sid[13] = (uid >> 8) & 0xff;
    sid[14] = (uid >> 16) & 0xff;
    sid[15] = (uid >> 24) & 0xff;

    result = (*env)->NewByteArray(env, SID_LENGTH);
    (*env)->SetByteArrayRegion(env, result, 0, SID_LENGTH, (const jbyte *) sid);
    return result;
}

/* String getAccount(String sSystemName, byte[] abSid): the account of a S-1-22-1-<uid> SID, or null */
JNIEXPORT jstring JNICALL Java_com_evtavel_util_Win32Sid_getAccount(JNIEnv *env, jobject self, jstring systemName, jbyteArray sidBytes)
{
    unsigned char sid[SID_LENGTH];
    unsigned int uid;
    struct passwd pwd, *pw;
    char buf[PW_BUFFER_SIZE];
    static const unsigned char prefix[12] = {1, 2, 0, 0, 0, 0, 0, 22, 1, 0, 0, 0};

    if (sidBytes == NULL || (*env)->GetArrayLength(env, sidBytes) != SID_LENGTH)
        return NULL;
    (*env)->GetByteArrayRegion(env, sidBytes, 0, SID_LENGTH, (jbyte *) sid);
    if (memcmp(sid, prefix, sizeof(prefix)) != 0)
        return NULL;

    uid = sid[12] | (sid[13] << 8) | (sid[14] << 16) | ((unsigned int) sid[15] << 24);
    if (getpwuid_r((uid_t) uid, &pwd, buf, sizeof(buf), &pw) != 0)
        pw = NULL;
    if (pw == NULL)
        return NULL;
    return (*env)->NewStringUTF(env, pw->pw_name);
}
