/*
 * Stand-in for SSOClientforJava, the vendor's native sign-in client library, which can't be had
 * here. It is not that client and talks to no sign-in service: it signs in from a local session
 * file so that SSOClientJNI can load and run. The real library takes its place on
 * java.library.path.
 *
 * A session file holds the login ID on its first line, then one line "CSID=account" for each CS ID.
 * One login session is kept for the whole process, whatever instance the calls come through.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "com_lordara_vender_util_SSOClient_SSOClientJNI.h"

/* The text of the signed-in session file, or NULL while nobody is signed in. */
static char *session = NULL;

/* The length of the line that starts at line, without its end. */
static size_t line_length(const char *line)
{
	return strcspn(line, "\r\n");
}

static jstring new_string(JNIEnv *env, const char *text, size_t length)
{
	char *copy = strndup(text, length);
	jstring result = copy ? (*env)->NewStringUTF(env, copy) : NULL;
	free(copy);
	return result;
}

JNIEXPORT void JNICALL Java_com_lordara_vender_util_SSOClient_SSOClientJNI_print
  (JNIEnv *env, jobject self)
{
	printf("SSOClientforJava stand-in loaded\n");
	fflush(stdout);
}

JNIEXPORT jint JNICALL Java_com_lordara_vender_util_SSOClient_SSOClientJNI_nativeIsLogin
  (JNIEnv *env, jobject self)
{
	return session != NULL;
}

JNIEXPORT jstring JNICALL Java_com_lordara_vender_util_SSOClient_SSOClientJNI_nativeGetLoginID
  (JNIEnv *env, jobject self)
{
	return session ? new_string(env, session, line_length(session)) : NULL;
}

JNIEXPORT jboolean JNICALL Java_com_lordara_vender_util_SSOClient_SSOClientJNI_nativeRequestLoginFrom
  (JNIEnv *env, jobject self, jstring jpath)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	FILE *file = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (!file)
		return JNI_FALSE;
	char *text = NULL;
	size_t size = 0;
	FILE *buffer = open_memstream(&text, &size);
	int c;
	while ((c = fgetc(file)) != EOF)
		fputc(c, buffer);
	fclose(file);
	fclose(buffer);
	if (line_length(text) == 0) {
		free(text);
		return JNI_FALSE;
	}
	free(session);
	session = text;
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_lordara_vender_util_SSOClient_SSOClientJNI_nativeGetAccount
  (JNIEnv *env, jobject self, jstring jcsid)
{
	if (!session)
		return NULL;
	const char *csid = (*env)->GetStringUTFChars(env, jcsid, NULL);
	size_t csid_length = strlen(csid);
	jstring account = NULL;
	const char *line = session + line_length(session);
	while (*line && !account) {
		line += strspn(line, "\r\n");
		size_t length = line_length(line);
		if (length > csid_length && strncmp(line, csid, csid_length) == 0 && line[csid_length] == '=')
			account = new_string(env, line + csid_length + 1, length - csid_length - 1);
		line += length;
	}
	(*env)->ReleaseStringUTFChars(env, jcsid, csid);
	return account;
}
