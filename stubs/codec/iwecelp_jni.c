/*
 * iwecelp_jni: a small working replacement of the app's codec library (libiwecelp_jni), which
 * cannot be had, built on Speex (Debian's libspeex-dev). It implements the native methods of
 * com.mirevio.codecs.IWECelp: narrowband Speex, 8000 Hz, 160-sample (20 ms) frames.
 *
 * Sizes, as the callers in Channel.java use them:
 * - encode(lin, offset, encoded, len) encodes the one frame of 160 samples at lin[offset] and
 *   writes a length byte followed by the frame into encoded[0..n]; it returns n, the frame's
 *   length. Channel copies n + 1 bytes per frame and sends the stream in 220-byte RTP payloads,
 *   one payload for the 10 frames of a 1600-sample read, so n must be 21 (10 x (1 + 21) = 220).
 * - decode(encoded, lin, len) decodes the one frame of len bytes in encoded[0..len-1] into
 *   lin[0..159] and returns the number of samples, 160.
 *
 * open(compression) sets the Speex quality. IWECelp opens with 4, which Speex narrowband codes in
 * its 8 kbit/s mode (CODEC_DESCRIPTION "8kbit"): 160 bits, 20 bytes a frame. Each frame is ended
 * with the Speex terminator code (wideband bit 0, mode 15) and padded to a byte boundary, as
 * speex_bits_insert_terminator pads, which makes that frame 21 bytes. A Speex decoder stops at
 * the terminator, so the frame stays a plain Speex bit-stream.
 *
 * There is one encoder and one decoder state, as the app has one codec object
 * (StaticData.sCodec): open creates them (freeing any earlier ones), close frees them. The
 * recorder and the player run on different threads, so the calls are serialised by a lock.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <speex/speex.h>

#define FRAME_SAMPLES 160
#define MAX_FRAME_BYTES 200 /* more than the largest narrowband frame (492 bits) and a terminator */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static void *enc_state = NULL;
static void *dec_state = NULL;
static SpeexBits enc_bits;
static SpeexBits dec_bits;

static void free_states(void)
{
	if (enc_state) {
		speex_encoder_destroy(enc_state);
		speex_bits_destroy(&enc_bits);
		enc_state = NULL;
	}
	if (dec_state) {
		speex_decoder_destroy(dec_state);
		speex_bits_destroy(&dec_bits);
		dec_state = NULL;
	}
}

JNIEXPORT jint JNICALL Java_com_mirevio_codecs_IWECelp_open(JNIEnv *env, jobject obj, jint compression)
{
	int quality = compression;
	int tmp;
	(void)env; (void)obj;
	if (quality < 0)
		quality = 0;
	if (quality > 10)
		quality = 10;

	pthread_mutex_lock(&lock);
	free_states();
	enc_state = speex_encoder_init(speex_lib_get_mode(SPEEX_MODEID_NB));
	dec_state = speex_decoder_init(speex_lib_get_mode(SPEEX_MODEID_NB));
	if (!enc_state || !dec_state) {
		if (enc_state) speex_encoder_destroy(enc_state);
		if (dec_state) speex_decoder_destroy(dec_state);
		enc_state = dec_state = NULL;
		pthread_mutex_unlock(&lock);
		return -1;
	}
	speex_bits_init(&enc_bits);
	speex_bits_init(&dec_bits);
	speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &quality);
	tmp = 8000;
	speex_encoder_ctl(enc_state, SPEEX_SET_SAMPLING_RATE, &tmp);
	speex_decoder_ctl(dec_state, SPEEX_SET_SAMPLING_RATE, &tmp);
	tmp = 1;
	speex_decoder_ctl(dec_state, SPEEX_SET_ENH, &tmp);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_mirevio_codecs_IWECelp_encode(JNIEnv *env, jobject obj,
		jshortArray lin, jint offset, jbyteArray encoded, jint len)
{
	spx_int16_t pcm[FRAME_SAMPLES];
	char out[1 + MAX_FRAME_BYTES];
	jsize lin_len, enc_len;
	int n, take;
	(void)obj;

	if (lin == NULL || encoded == NULL || offset < 0 || len < 0)
		return -1;
	lin_len = (*env)->GetArrayLength(env, lin);
	enc_len = (*env)->GetArrayLength(env, encoded);
	if (offset > lin_len)
		return -1;

	/* One frame: up to 160 samples from lin[offset], zero-filled when fewer are given. */
	take = len < FRAME_SAMPLES ? len : FRAME_SAMPLES;
	if (take > lin_len - offset)
		take = lin_len - offset;
	memset(pcm, 0, sizeof pcm);
	(*env)->GetShortArrayRegion(env, lin, offset, take, (jshort *)pcm);

	pthread_mutex_lock(&lock);
	if (!enc_state) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	speex_bits_reset(&enc_bits);
	speex_encode_int(enc_state, pcm, &enc_bits);
	speex_bits_pack(&enc_bits, 15, 5); /* terminator: wideband bit 0, mode 15 */
	speex_bits_insert_terminator(&enc_bits);
	n = speex_bits_write(&enc_bits, out + 1, MAX_FRAME_BYTES);
	pthread_mutex_unlock(&lock);

	if (n <= 0 || n > 255 || n + 1 > enc_len)
		return -1;
	out[0] = (char)n;
	(*env)->SetByteArrayRegion(env, encoded, 0, n + 1, (const jbyte *)out);
	return n;
}

JNIEXPORT jint JNICALL Java_com_mirevio_codecs_IWECelp_decode(JNIEnv *env, jobject obj,
		jbyteArray encoded, jshortArray lin, jint len)
{
	spx_int16_t pcm[FRAME_SAMPLES];
	char in[MAX_FRAME_BYTES];
	jsize lin_len;
	int ret;
	(void)obj;

	if (lin == NULL)
		return -1;
	lin_len = (*env)->GetArrayLength(env, lin);
	if (lin_len < FRAME_SAMPLES)
		return -1;
	if (len > 0) {
		if (encoded == NULL || len > (*env)->GetArrayLength(env, encoded) || len > MAX_FRAME_BYTES)
			return -1;
		(*env)->GetByteArrayRegion(env, encoded, 0, len, (jbyte *)in);
	}

	pthread_mutex_lock(&lock);
	if (!dec_state) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	if (len > 0) {
		speex_bits_read_from(&dec_bits, in, len);
		ret = speex_decode_int(dec_state, &dec_bits, pcm);
	} else {
		/* No data: let Speex fill in the lost frame. */
		ret = speex_decode_int(dec_state, NULL, pcm);
	}
	pthread_mutex_unlock(&lock);

	if (ret != 0)
		return -1;
	(*env)->SetShortArrayRegion(env, lin, 0, FRAME_SAMPLES, (const jshort *)pcm);
	return FRAME_SAMPLES;
}

JNIEXPORT void JNICALL Java_com_mirevio_codecs_IWECelp_close(JNIEnv *env, jobject obj)
{
	(void)env; (void)obj;
	pthread_mutex_lock(&lock);
	free_states();
	pthread_mutex_unlock(&lock);
}
