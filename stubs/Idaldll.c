/* Stand-in for the native image-data access library (libIdaldll), which cannot be had here: a plain
 * reader of binary PGM (P5) files. See Idaldll.h. */
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include "Idaldll.h"

int ida_initialized;

int ida_get_accessor(const char *name, ida_accessor **accessor) {
	if (!ida_initialized)
		return IDA_ILLEGAL_STATE;
	if (strcmp(name, "PGM"))
		return IDA_ACCESSOR_NOT_FOUND;
	*accessor = calloc(1, sizeof(ida_accessor));
	return IDA_SUCCESS;
}

/* A file: URL of a folder; names are then relative to that folder. */
int ida_get_network_accessor(const char *url, ida_accessor **accessor) {
	if (!ida_initialized)
		return IDA_ILLEGAL_STATE;
	if (strncmp(url, "file:", 5))
		return IDA_UNSUPPORTED_OPERATION;
	*accessor = calloc(1, sizeof(ida_accessor));
	(*accessor)->network = 1;
	snprintf((*accessor)->folder, sizeof((*accessor)->folder), "%s/", url + (strncmp(url, "file://", 7) ? 5 : 7));
	return IDA_SUCCESS;
}

int ida_connect(ida_accessor *accessor) {
	struct stat st;
	if (accessor->network && (stat(accessor->folder, &st) || !S_ISDIR(st.st_mode)))
		return IDA_FILE_NOT_FOUND;
	accessor->connected = 1;
	return IDA_SUCCESS;
}

/* A header number after white space and comments, or -1; a comment "# key value" is a property. */
static long number(const char *t, long *pos, ida_frame *frame) {
	ida_property *p;
	long n = -1;
	while (isspace((unsigned char) t[*pos]) || t[*pos] == '#') {
		if (t[(*pos)++] != '#')
			continue;
		*pos += strspn(t + *pos, " \t");
		frame->props = realloc(frame->props, (frame->nprops + 1) * sizeof(ida_property));
		p = memset(&frame->props[frame->nprops], 0, sizeof(ida_property));
		frame->nprops += sscanf(t + *pos, "%63[^ \t\n]%*[ \t]%255[^\n]", p->key, p->value) > 0;
		*pos += strcspn(t + *pos, "\n");
	}
	while (isdigit((unsigned char) t[*pos]))
		n = (n < 0 ? 0 : n * 10) + t[(*pos)++] - '0';
	return n;
}

static int parse(ida_file *file, long size) {
	long pos = 0, width, height, maxval;
	ida_frame *frame;
	do {
		file->frames = realloc(file->frames, (file->nframes + 1) * sizeof(ida_frame));
		frame = memset(&file->frames[file->nframes], 0, sizeof(ida_frame));
		frame->z = file->nframes++;
		frame->header = file->data + pos;
		if (size - pos < 2 || memcmp(frame->header, "P5", 2))
			return IDA_FILE_CORRUPT;
		pos += 2;
		width = number((char *) file->data, &pos, frame);
		height = number((char *) file->data, &pos, frame);
		maxval = number((char *) file->data, &pos, frame);
		if (width <= 0 || height <= 0 || maxval <= 0 || maxval > 255 || pos >= size
				|| !isspace(file->data[pos++]) || width * height > size - pos)
			return IDA_FILE_CORRUPT;
		frame->width = width;
		frame->height = height;
		frame->maxval = maxval;
		frame->pixels = file->data + pos;
		pos += width * height;
	} while (pos < size);
	return IDA_SUCCESS;
}

int ida_open(ida_accessor *accessor, const char *name, int mode, ida_file **file) {
	char path[8192];
	FILE *in;
	long size;
	int result;
	if (accessor->network && !accessor->connected)
		return IDA_ILLEGAL_STATE;
	if (mode & 1)
		return IDA_UNSUPPORTED_OPERATION;
	snprintf(path, sizeof(path), "%s%s", accessor->folder, name);
	if (!(in = fopen(path, "rb")))
		return IDA_FILE_NOT_FOUND;
	fseek(in, 0, SEEK_END);
	size = ftell(in);
	rewind(in);
	*file = calloc(1, sizeof(ida_file));
	(*file)->data = calloc(size + 1, 1); /* ends in a NUL, for the header's text */
	size = fread((*file)->data, 1, size, in);
	fclose(in);
	if ((result = parse(*file, size)) != IDA_SUCCESS)
		ida_close(*file);
	return result;
}

void ida_close(ida_file *file) {
	while (file->nframes)
		free(file->frames[--file->nframes].props);
	free(file->frames);
	free(file->data);
	free(file);
}

const char *ida_property_value(const ida_frame *frame, const char *key) {
	int i;
	for (i = 0; i < frame->nprops; i++)
		if (!strcmp(frame->props[i].key, key))
			return frame->props[i].value;
	return NULL;
}

/* Takes every s-th pixel, s the smallest step that brings both sides to 64 or less. */
long ida_thumbnail(const ida_frame *frame, unsigned char *buffer, long size) {
	int s = 1, x, y, width, height, n;
	char head[32];
	while ((frame->width + s - 1) / s > 64 || (frame->height + s - 1) / s > 64)
		s++;
	width = (frame->width + s - 1) / s;
	height = (frame->height + s - 1) / s;
	n = sprintf(head, "P5\n%d %d\n%d\n", width, height, frame->maxval);
	if (n + width * height > size)
		return n + width * height;
	memcpy(buffer, head, n);
	for (y = 0; y < height; y++)
		for (x = 0; x < width; x++)
			buffer[n++] = frame->pixels[(long) y * s * frame->width + x * s];
	return n;
}
