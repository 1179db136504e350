/* Stand-in for IDA_CPPWrapperForJNI, the native side of IDA_JNILayer, which cannot be had here: converts
 * between the Java holders and the reader of Idaldll.h. A handle holds an accessor; the file for a file,
 * its group and its area; a frame for an image or a property. */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "IDA_JNILayer.h"
#include "Idaldll.h"

#define F(name, ...) JNIEXPORT jobject JNICALL Java_IDA_1JNILayer_##name(JNIEnv *e, jobject self, ##__VA_ARGS__)
/* The head of a call on an accessor and a handle h. */
#define FH(name, ...) F(name, jobject accessor, jobject h, ##__VA_ARGS__)
#define RESULT(code) value_of(e, "IDA_Result", code)
#define SUCCESS RESULT(IDA_SUCCESS)
#define CHECK(ok) if (!(ok)) return RESULT(IDA_INVALID_PARAM)
#define FITS(c, n, room) if (!count(e, c, n, room)) return RESULT(IDA_INSUFFICIENT_BUFFER)

/* values()[i] of the enum class. */
static jobject value_of(JNIEnv *e, const char *class, int i) {
	char sig[64];
	jclass c = (*e)->FindClass(e, class);
	snprintf(sig, sizeof(sig), "()[L%s;", class);
	return (*e)->GetObjectArrayElement(e, (*e)->CallStaticObjectMethod(e, c,
			(*e)->GetStaticMethodID(e, c, "values", sig)), i);
}

static int ordinal(JNIEnv *e, jobject o) {
	return (*e)->CallIntMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), "ordinal", "()I"));
}

static jfieldID field(JNIEnv *e, jobject o, const char *name, const char *sig) {
	return (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), name, sig);
}

static jfieldID object_field(JNIEnv *e, jobject o, const char *name, const char *class) {
	char sig[64];
	snprintf(sig, sizeof(sig), "L%s;", class);
	return field(e, o, name, sig);
}

static jlong get_long(JNIEnv *e, jobject o, const char *name) {
	return (*e)->GetLongField(e, o, field(e, o, name, "J"));
}

static void set_long(JNIEnv *e, jobject o, const char *name, jlong v) {
	(*e)->SetLongField(e, o, field(e, o, name, "J"), v);
}

static void set_int(JNIEnv *e, jobject o, const char *name, jint v) {
	(*e)->SetIntField(e, o, field(e, o, name, "I"), v);
}

static void set_object(JNIEnv *e, jobject o, const char *name, const char *class, jobject v) {
	(*e)->SetObjectField(e, o, object_field(e, o, name, class), v);
}

static void set_string(JNIEnv *e, jobject o, const char *name, const char *v) {
	set_object(e, o, name, "java/lang/String", (*e)->NewStringUTF(e, v));
}

/* The object in the field, created when null. */
static jobject created(JNIEnv *e, jobject o, const char *name, const char *class) {
	jobject v = (*e)->GetObjectField(e, o, object_field(e, o, name, class));
	if (!v)
		set_object(e, o, name, class, v = (*e)->AllocObject(e, (*e)->FindClass(e, class)));
	return v;
}

/* The array element, created when null. */
static jobject element(JNIEnv *e, jobjectArray a, int i, const char *class) {
	jobject v = (*e)->GetObjectArrayElement(e, a, i);
	if (!v)
		(*e)->SetObjectArrayElement(e, a, i, v = (*e)->AllocObject(e, (*e)->FindClass(e, class)));
	return v;
}

static const char *string(JNIEnv *e, jstring s, char buffer[4096]) {
	const char *c = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
	snprintf(buffer, 4096, "%s", c ? c : "");
	if (c)
		(*e)->ReleaseStringUTFChars(e, s, c);
	return buffer;
}

static int is(JNIEnv *e, jstring s, const char *text) {
	char b[4096];
	return !strcmp(string(e, s, b), text);
}

static unsigned char *direct(JNIEnv *e, jobject buffer) {
	return (*e)->GetDirectBufferAddress(e, buffer);
}

static void *handle(JNIEnv *e, jobject h) {
	return (void *) (intptr_t) get_long(e, h, "handle");
}

/* The pointer in h, or NULL when it or the accessor's is 0. */
static void *held(JNIEnv *e, jobject accessor, jobject h) {
	return handle(e, accessor) ? handle(e, h) : NULL;
}

/* Sets h to p when the result is a success. */
static jobject hand(JNIEnv *e, jobject h, int result, void *p) {
	if (result == IDA_SUCCESS)
		set_long(e, h, "handle", (intptr_t) p);
	return RESULT(result);
}

static jobject release(JNIEnv *e, jobject accessor, jobject h) {
	CHECK(held(e, accessor, h));
	return hand(e, h, IDA_SUCCESS, NULL);
}

/* Sets the JINT_PTR or JLONG_PTR to n; tells whether n fits in room. */
static int count(JNIEnv *e, jobject c, long n, long room) {
	if ((*e)->IsInstanceOf(e, c, (*e)->FindClass(e, "JLONG_PTR")))
		set_long(e, c, "size", n);
	else
		set_int(e, c, "size", n);
	return n <= room;
}

static jobject rect(JNIEnv *e, jobject r, const ida_frame *frame) {
	CHECK(frame);
	set_long(e, r, "x", 0);
	set_long(e, r, "y", 0);
	set_long(e, r, "width", frame->width);
	set_long(e, r, "height", frame->height);
	return SUCCESS;
}

static void version(JNIEnv *e, jobject v, const char *s) {
	int major = 0, minor = 0;
	sscanf(s ? s : "", "%d.%d", &major, &minor);
	set_int(e, v, "unMajor", major);
	set_int(e, v, "unMinor", minor);
}

/* The number of the IDA_AT_Z entry among the n axes, else none. */
static long z_of(JNIEnv *e, jobjectArray axes, int n, long none) {
	int i;
	for (i = 0; i < n; i++) {
		jobject axis = (*e)->GetObjectArrayElement(e, axes, i);
		if (ordinal(e, (*e)->GetObjectField(e, axis, object_field(e, axis, "nType", "IDA_AxisType"))) == 1)
			return get_long(e, axis, "nNumber");
	}
	return none;
}

static jobject frame(JNIEnv *e, ida_file *file, long z, jobject h, int past) {
	CHECK(file);
	return hand(e, h, z < 0 || z >= file->nframes ? past : IDA_SUCCESS, &file->frames[z]);
}

F(Initialize) {
	ida_initialized = 1;
	return SUCCESS;
}

F(Terminate) {
	ida_initialized = 0;
	return SUCCESS;
}

F(GetAccessor, jstring name, jobject h) {
	char b[4096];
	ida_accessor *a = NULL;
	int result = ida_get_accessor(string(e, name, b), &a);
	return hand(e, h, result, a);
}

F(GetNetworkAccessor, jstring url, jobject h) {
	char b[4096];
	ida_accessor *a = NULL;
	int result = ida_get_network_accessor(string(e, url, b), &a);
	return hand(e, h, result, a);
}

F(ReleaseAccessor, jobject h) {
	free(handle(e, h));
	return release(e, h, h);
}

F(Connect, jobject h) {
	ida_accessor *a = handle(e, h);
	CHECK(a);
	return RESULT(ida_connect(a));
}

F(Disconnect, jobject h) {
	ida_accessor *a = handle(e, h);
	CHECK(a);
	a->connected = 0;
	return SUCCESS;
}

F(Open, jobject accessor, jstring name, jint mode, jobject h) {
	char b[4096];
	ida_accessor *a = handle(e, accessor);
	ida_file *file = NULL;
	int result;
	CHECK(a);
	result = ida_open(a, string(e, name, b), mode, &file);
	return hand(e, h, result, file);
}

FH(Close) {
	ida_file *file = held(e, accessor, h);
	if (file)
		ida_close(file);
	return release(e, accessor, h);
}

FH(GetFileVersion, jobject info) {
	ida_file *file = held(e, accessor, h);
	CHECK(file);
	version(e, created(e, info, "base", "CMN_VERSION"), ida_property_value(file->frames, "version"));
	version(e, created(e, info, "product", "CMN_VERSION"), ida_property_value(file->frames, "product"));
	return SUCCESS;
}

FH(GetNumOfGroups, jobject n) {
	CHECK(held(e, accessor, h));
	count(e, n, 1, 1);
	return SUCCESS;
}

FH(GetGroup, jint index, jobject group) {
	ida_file *file = held(e, accessor, h);
	CHECK(file && index == 0);
	return hand(e, group, IDA_SUCCESS, file);
}

FH(ReleaseGroup) {
	return release(e, accessor, h);
}

FH(GetNumOfLevels, jobject n) {
	CHECK(held(e, accessor, h));
	count(e, n, 1, 1);
	return SUCCESS;
}

FH(GetLevelImageSize, jint level, jobject size) {
	ida_file *file = held(e, accessor, h);
	CHECK(level == 0);
	return rect(e, size, file ? file->frames : NULL);
}

FH(GetNumOfArea, jint level, jobject n) {
	CHECK(held(e, accessor, h) && level == 0);
	count(e, n, 1, 1);
	return SUCCESS;
}

FH(GetArea, jint level, jlong index, jobject area) {
	ida_file *file = held(e, accessor, h);
	CHECK(file && level == 0 && index == 0);
	return hand(e, area, IDA_SUCCESS, file);
}

FH(GetAreaPosition, jobject range) {
	ida_file *file = held(e, accessor, h);
	return rect(e, range, file ? file->frames : NULL);
}

FH(ReleaseArea) {
	return release(e, accessor, h);
}

FH(GetAreaProperty, jstring layer, jobject param, jobject property) {
	ida_file *file = held(e, accessor, h);
	CHECK(file);
	return hand(e, property, IDA_SUCCESS, file->frames);
}

FH(GetFrameProperty, jstring channel, jobject param, jobject property) {
	ida_frame *frame = held(e, accessor, h);
	CHECK(frame);
	return hand(e, property, is(e, channel, "gray") ? IDA_SUCCESS : IDA_CHANNEL_NOT_FOUND, frame);
}

FH(GetPropertyKeyList, jobjectArray keys, jint size, jobject n) {
	ida_frame *frame = held(e, accessor, h);
	int i;
	CHECK(frame);
	FITS(n, frame->nprops, size);
	for (i = 0; i < frame->nprops; i++)
		set_string(e, element(e, keys, i, "JString"), "string", frame->props[i].key);
	return SUCCESS;
}

/* One element, INTEGER if the whole value is an int, else DOUBLE if a double, else STRING. */
FH(GetPropertyValue, jstring key, jobjectArray elements, jint size, jobject n) {
	char b[4096], *integer, *real;
	const char *s;
	jobject element_, value;
	long i;
	ida_frame *frame = held(e, accessor, h);
	CHECK(frame);
	if (!(s = ida_property_value(frame, string(e, key, b))))
		return RESULT(IDA_PROPERTY_NOT_FOUND);
	FITS(n, 1, size);
	element_ = element(e, elements, 0, "IDA_VALUE");
	value = created(e, element_, "value", "Value");
	set_int(e, value, "nInteger", i = strtol(s, &integer, 10));
	(*e)->SetDoubleField(e, value, field(e, value, "dDouble", "D"), strtod(s, &real));
	set_string(e, value, "szString", s);
	set_object(e, element_, "nType", "IDA_ValueType", value_of(e, "IDA_ValueType",
			*s && !*integer && i == (jint) i ? 0 : *s && !*real ? 1 : 2));
	return SUCCESS;
}

FH(ReleaseProperty) {
	return release(e, accessor, h);
}

FH(GetImage, jstring roi, jobjectArray axes, jint n, jobject image) {
	return frame(e, held(e, accessor, h), z_of(e, axes, n, 0), image, IDA_NO_IMAGE);
}

FH(GetNextImage, jobjectArray rois, jint nRois, jobjectArray axes, jint n, jobject image) {
	return frame(e, held(e, accessor, h), z_of(e, axes, n, -1) + 1, image, IDA_NO_MORE_IMAGE);
}

FH(GetImageSize, jobject size) {
	return rect(e, size, held(e, accessor, h));
}

FH(GetImageAxis, jobjectArray axes, jint size, jobject n) {
	ida_frame *frame = held(e, accessor, h);
	jobject axis;
	CHECK(frame);
	FITS(n, 1, size);
	axis = element(e, axes, 0, "IDA_AXIS_INFO");
	set_object(e, axis, "nType", "IDA_AxisType", value_of(e, "IDA_AxisType", 1));
	set_long(e, axis, "nNumber", frame->z);
	return SUCCESS;
}

FH(GetImageChannelId, jobject channel) {
	CHECK(held(e, accessor, h));
	set_string(e, channel, "string", "gray");
	return SUCCESS;
}

FH(ReleaseImage) {
	return release(e, accessor, h);
}

FH(GetImageBody, jobject r, jobject buffer, jlong size, jobject n) {
	ida_frame *frame = held(e, accessor, h);
	unsigned char *p = direct(e, buffer);
	long x = get_long(e, r, "x"), y = get_long(e, r, "y"), i;
	long width = get_long(e, r, "width"), height = get_long(e, r, "height");
	CHECK(frame && p && x >= 0 && y >= 0 && width >= 0 && height >= 0 && x + width <= frame->width
			&& y + height <= frame->height);
	FITS(n, width * height, size);
	for (i = 0; i < height; i++)
		memcpy(p + i * width, frame->pixels + (y + i) * frame->width + x, width);
	return SUCCESS;
}

FH(GetLUT, jstring channel, jobject red, jobject green, jobject blue, jint size, jobject n) {
	ida_file *file = held(e, accessor, h);
	unsigned char *c[3] = { direct(e, red), direct(e, green), direct(e, blue) };
	int i, maxval;
	CHECK(file && c[0] && c[1] && c[2]);
	if (!is(e, channel, "gray"))
		return RESULT(IDA_CHANNEL_NOT_FOUND);
	maxval = file->frames->maxval;
	FITS(n, maxval + 1, size);
	for (i = 0; i <= maxval; i++)
		c[0][i] = c[1][i] = c[2][i] = i * 255 / maxval;
	return SUCCESS;
}

FH(GetSupportedCustomData, jobjectArray infos, jint size, jobject n) {
	jobject info;
	CHECK(held(e, accessor, h));
	FITS(n, 1, size);
	info = element(e, infos, 0, "IDA_CUSTOM_DATA_INFO");
	set_string(e, info, "pszName", "header");
	set_string(e, info, "pszDescription", "header of the first image");
	return SUCCESS;
}

FH(GetCustomData, jstring name, jobject param, jobject buffer, jlong size, jobject n) {
	ida_file *file = held(e, accessor, h);
	unsigned char *p = direct(e, buffer);
	CHECK(file && p);
	if (!is(e, name, "header"))
		return RESULT(IDA_DATA_NOT_SUPPORTED);
	FITS(n, file->frames->pixels - file->frames->header, size);
	memcpy(p, file->frames->header, file->frames->pixels - file->frames->header);
	return SUCCESS;
}

FH(GetThumbnailData, jobject buffer, jint size, jobject n) {
	ida_file *file = held(e, accessor, h);
	unsigned char *p = direct(e, buffer);
	CHECK(file && p);
	FITS(n, ida_thumbnail(file->frames, p, size), size);
	return SUCCESS;
}

F(GetAxisName, jobject accessor, jobject axis, jobject name) {
	static const char *names[] = { "TIME", "Z", "LAMBDA" };
	CHECK(handle(e, accessor));
	set_string(e, name, "string", names[ordinal(e, axis)]);
	return SUCCESS;
}
