/* Stand-in for the native image-data access library (libIdaldll), which cannot be had here: a reader
 * of binary PGM (P5) files. The images one after another in a file are its frames along Z; a header
 * comment "# key value" is a property of its image. */
#ifndef IDALDLL_H
#define IDALDLL_H

/* The ordinals of IDA_Result. */
enum {
	IDA_SUCCESS = 0, IDA_INVALID_PARAM = 1, IDA_ILLEGAL_STATE = 2, IDA_ACCESSOR_NOT_FOUND = 3,
	IDA_FILE_NOT_FOUND = 4, IDA_PROPERTY_NOT_FOUND = 5, IDA_CHANNEL_NOT_FOUND = 6,
	IDA_UNSUPPORTED_OPERATION = 9, IDA_NO_IMAGE = 10, IDA_FILE_CORRUPT = 12,
	IDA_INSUFFICIENT_BUFFER = 15, IDA_NO_MORE_IMAGE = 17, IDA_DATA_NOT_SUPPORTED = 21
};

typedef struct {
	char key[64], value[256];
} ida_property;

typedef struct {
	int z, width, height, maxval, nprops;
	const unsigned char *header, *pixels;
	ida_property *props;
} ida_frame;

typedef struct {
	unsigned char *data;
	int nframes;
	ida_frame *frames;
} ida_file;

typedef struct {
	int network, connected;
	char folder[4096];
} ida_accessor;

extern int ida_initialized;

int ida_get_accessor(const char *name, ida_accessor **accessor);
int ida_get_network_accessor(const char *url, ida_accessor **accessor);
int ida_connect(ida_accessor *accessor);
int ida_open(ida_accessor *accessor, const char *name, int mode, ida_file **file);
void ida_close(ida_file *file);
const char *ida_property_value(const ida_frame *frame, const char *key);
/* Writes the thumbnail PGM when it fits in size bytes; returns its size either way. */
long ida_thumbnail(const ida_frame *frame, unsigned char *buffer, long size);

#endif
