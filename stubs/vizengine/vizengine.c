/*
 * Stand-in for the native engine libvizengine that BoomServiceX loads and BoomService binds: only
 * the native methods that the app reaches. Decoding is handed to FFmpeg (libavformat,
 * libavcodec, libswresample, libavutil); its results go back through the BoomService object kept
 * by sendBuffer: audioInit(rate) once the stream is open, getSamplesTotal once per decoded block
 * with that block's mean absolute 16-bit amplitude, getSampleAverage once per second of audio with
 * that second's mean absolute amplitude, and notifyStoppage(1) when stopped early, else (0).
 * Filter and equaliser settings are kept; applying them to sound is the audio renderer's work,
 * which is not rebuilt here.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <unistd.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/mathematics.h>
#include <libswresample/swresample.h>

static volatile int stop_requested = 0;
static jobject callback_target = NULL;

static int toggled_filter = 0;
static jint filter_params[3];
static jint eq_params[11];

JNIEXPORT jint JNICALL Java_dorroLor_beatbox_media_flash_BoomService_getCPUInfo(JNIEnv *env, jclass cls)
{
    return (jint) sysconf(_SC_NPROCESSORS_ONLN);
}

JNIEXPORT void JNICALL Java_dorroLor_beatbox_media_flash_BoomService_toggleFilters(JNIEnv *env, jclass cls, jint filter)
{
    toggled_filter = filter;
}

JNIEXPORT void JNICALL Java_dorroLor_beatbox_media_flash_BoomService_setFilterParams(JNIEnv *env, jclass cls,
        jint bass, jint freq, jint cutoff)
{
    filter_params[0] = bass;
    filter_params[1] = freq;
    filter_params[2] = cutoff;
}

JNIEXPORT void JNICALL Java_dorroLor_beatbox_media_flash_BoomService_setEQParams2(JNIEnv *env, jclass cls,
        jint preamp, jint b1, jint b2, jint b3, jint b4, jint b5, jint b6, jint b7, jint b8, jint b9, jint b10)
{
    jint values[11] = { preamp, b1, b2, b3, b4, b5, b6, b7, b8, b9, b10 };
    for (int i = 0; i < 11; i++)
        eq_params[i] = values[i];
}

/* Keeps the BoomService object that the decoding callbacks go to. */
JNIEXPORT void JNICALL Java_dorroLor_beatbox_media_flash_BoomService_sendBuffer(JNIEnv *env, jobject self,
        jint duration, jint channels, jint rate, jstring path)
{
    if (callback_target != NULL)
        (*env)->DeleteGlobalRef(env, callback_target);
    callback_target = (*env)->NewGlobalRef(env, self);
}

JNIEXPORT jint JNICALL Java_dorroLor_beatbox_media_flash_BoomService_stopDecoding(JNIEnv *env, jclass cls)
{
    stop_requested = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_dorroLor_beatbox_media_flash_BoomService_stopFLAC(JNIEnv *env, jclass cls)
{
    stop_requested = 1;
    return 0;
}

/* Calls back void name(sig) with one or two ints; false once a Java exception is pending. */
static int call_back(JNIEnv *env, const char *name, const char *sig, jint a, jint b)
{
    if (callback_target == NULL)
        return 1;
    jclass cls = (*env)->GetObjectClass(env, callback_target);
    jmethodID method = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (method != NULL)
        (*env)->CallVoidMethod(env, callback_target, method, a, b);
    return !(*env)->ExceptionCheck(env);
}

/*
 * Decodes the file from the start sample (a second when start_in_seconds is set) to its end or
 * until a stop is asked for. Returns 0, or a negative value when the file can't be opened or
 * decoded, in which case nothing is called back.
 */
static jint decode_file(JNIEnv *env, jstring jpath, int64_t start, int start_in_seconds)
{
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    AVFormatContext *format = NULL;
    AVCodecContext *decoder = NULL;
    SwrContext *resampler = NULL;
    AVPacket *packet = av_packet_alloc();
    AVFrame *frame = av_frame_alloc();
    int16_t *pcm = NULL;
    int pcm_capacity = 0;
    jint result = -1;

    stop_requested = 0;
    if (avformat_open_input(&format, path, NULL, NULL) < 0 || avformat_find_stream_info(format, NULL) < 0)
        goto done;
    int index = av_find_best_stream(format, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
    if (index < 0)
        goto done;
    AVStream *stream = format->streams[index];
    const AVCodec *codec = avcodec_find_decoder(stream->codecpar->codec_id);
    if (codec == NULL || (decoder = avcodec_alloc_context3(codec)) == NULL
            || avcodec_parameters_to_context(decoder, stream->codecpar) < 0 || avcodec_open2(decoder, codec, NULL) < 0)
        goto done;
    int rate = decoder->sample_rate;
    int channels = decoder->ch_layout.nb_channels;
    if (swr_alloc_set_opts2(&resampler, &decoder->ch_layout, AV_SAMPLE_FMT_S16, rate,
            &decoder->ch_layout, decoder->sample_fmt, rate, 0, NULL) < 0 || swr_init(resampler) < 0)
        goto done;

    if (start_in_seconds)
        start *= rate;
    if (start > 0) {
        int64_t target = av_rescale(start, AV_TIME_BASE, rate);
        avformat_seek_file(format, -1, INT64_MIN, target, target, 0);
    }

    result = 0;
    if (!call_back(env, "audioInit", "(I)V", rate, 0))
        goto done;

    int64_t position = 0;    /* sample frame reached in the file */
    int64_t second_sum = 0;
    int second_frames = 0;
    int stopped = 0;
    int draining = 0;
    while (!stopped) {
        if (stop_requested) {
            stopped = 1;
            break;
        }
        if (!draining) {
            if (av_read_frame(format, packet) < 0) {
                draining = 1;
                avcodec_send_packet(decoder, NULL);
            } else {
                int sent = packet->stream_index == index ? avcodec_send_packet(decoder, packet) : 0;
                av_packet_unref(packet);
                if (sent < 0)
                    continue;
            }
        }
        int received;
        while ((received = avcodec_receive_frame(decoder, frame)) == 0) {
            if (frame->best_effort_timestamp != AV_NOPTS_VALUE)
                position = av_rescale_q(frame->best_effort_timestamp, stream->time_base, (AVRational) { 1, rate });
            if (frame->nb_samples > pcm_capacity) {
                pcm_capacity = frame->nb_samples;
                pcm = realloc(pcm, (size_t) pcm_capacity * channels * sizeof(int16_t));
            }
            uint8_t *out = (uint8_t *) pcm;
            int count = swr_convert(resampler, &out, pcm_capacity, (const uint8_t **) frame->extended_data, frame->nb_samples);
            int skip = position < start ? (int) FFMIN(start - position, count) : 0;
            position += count;
            av_frame_unref(frame);
            if (count - skip <= 0)
                continue;

            int64_t block_sum = 0;
            for (int i = skip; i < count; i++) {
                int64_t frame_sum = 0;
                for (int c = 0; c < channels; c++)
                    frame_sum += abs(pcm[i * channels + c]);
                block_sum += frame_sum;
                second_sum += frame_sum;
                if (++second_frames == rate) {
                    if (!call_back(env, "getSampleAverage", "(II)V", (jint) (second_sum / ((int64_t) rate * channels)), rate))
                        goto done;
                    second_sum = 0;
                    second_frames = 0;
                }
            }
            if (!call_back(env, "getSamplesTotal", "(I)V", (jint) (block_sum / ((int64_t) (count - skip) * channels)), 0))
                goto done;
        }
        if (draining && received == AVERROR_EOF)
            break;
    }
    if (!stopped && second_frames > 0
            && !call_back(env, "getSampleAverage", "(II)V", (jint) (second_sum / ((int64_t) second_frames * channels)), rate))
        goto done;
    call_back(env, "notifyStoppage", "(I)V", stopped, 0);

done:
    free(pcm);
    swr_free(&resampler);
    avcodec_free_context(&decoder);
    avformat_close_input(&format);
    av_frame_free(&frame);
    av_packet_free(&packet);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return result;
}

JNIEXPORT jint JNICALL Java_dorroLor_beatbox_media_flash_BoomService_decodeFLAC(JNIEnv *env, jclass cls, jstring path)
{
    return decode_file(env, path, 0, 0);
}

JNIEXPORT jint JNICALL Java_dorroLor_beatbox_media_flash_BoomService_seekFLAC(JNIEnv *env, jclass cls,
        jstring path, jint sample)
{
    return decode_file(env, path, sample, 0);
}

JNIEXPORT jint JNICALL Java_dorroLor_beatbox_media_flash_BoomService_openFFMpegAudio(JNIEnv *env, jclass cls,
        jstring path, jint seconds)
{
    return decode_file(env, path, seconds, 1);
}
