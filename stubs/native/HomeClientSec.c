/*
 * Stand-in for the maker's native HomeClientSec library (not available): a small replacement
 * written from its Java callers (HomeClientSecNative, HomeClientSec), loaded through JNA as
 * libHomeClientSec.so.
 *
 * DLLFunc1 encrypts and DLLFunc2 decrypts with ChaCha20 (RFC 8439) and an HMAC-SHA256 tag, keyed
 * by SHA-256 of the given key bytes, all from OpenSSL's libcrypto. A sealed block is
 * nonce(12) | ciphertext | tag(32); a wrong key or altered data fails the tag check and returns
 * SEC_DEC_ERROR. Both return a malloc'd buffer through out_data/out_len that the caller hands back
 * to DLLFunc3.
 * InitializeSec keeps the session key and the folder path; DLLFunc5 seals the serialized secure
 * configuration with the session key into a file in that folder and DLLFunc4 opens it again (no
 * file yet gives an empty configuration). UninitializeSec forgets both.
 *
 * Return codes are those of com.garvatix.pmr.security.SecurityProblem.
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <wchar.h>
#include <errno.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <openssl/crypto.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/rand.h>

#define SEC_OK 0
#define SEC_ENC_ERROR 2
#define SEC_DEC_ERROR 3
#define SEC_FILE_NA 4
#define SEC_NOT_INITIALIZED 5

#define NONCE_LEN 12
#define TAG_LEN 32
#define CONFIG_FILE_NAME "sconf.dat"

/* ---------- sealing (libcrypto) ---------- */

/* A key for one use: SHA-256 of a domain byte followed by the caller's key bytes. */
static int derive_key(uint8_t domain, const uint8_t *key, size_t key_len, uint8_t out[32])
{
    EVP_MD_CTX *c = EVP_MD_CTX_new();
    int ok = c != NULL && EVP_DigestInit_ex(c, EVP_sha256(), NULL) && EVP_DigestUpdate(c, &domain, 1)
            && EVP_DigestUpdate(c, key, key_len) && EVP_DigestFinal_ex(c, out, NULL);
    EVP_MD_CTX_free(c);
    return ok;
}

/* Cipher key ('E') and MAC key ('M'). */
static int derive_keys(const uint8_t *key, size_t key_len, uint8_t enc_key[32], uint8_t mac_key[32])
{
    return derive_key('E', key, key_len, enc_key) && derive_key('M', key, key_len, mac_key);
}

/* XORs n bytes of in with the ChaCha20 key stream (RFC 8439, block counter starting at 1) into out. */
static int chacha20_xor(const uint8_t key[32], const uint8_t nonce[NONCE_LEN],
                        const uint8_t *in, uint8_t *out, size_t n)
{
    uint8_t iv[16] = { 1, 0, 0, 0 };
    int len, ok;
    EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
    memcpy(iv + 4, nonce, NONCE_LEN);
    ok = c != NULL && EVP_EncryptInit_ex(c, EVP_chacha20(), NULL, key, iv)
            && (n == 0 || EVP_EncryptUpdate(c, out, &len, in, (int)n));
    EVP_CIPHER_CTX_free(c);
    return ok;
}

/* HMAC-SHA256 of nonce | ciphertext, which lie one after the other. */
static int mac(const uint8_t mac_key[32], const uint8_t *sealed, size_t len, uint8_t out[TAG_LEN])
{
    return HMAC(EVP_sha256(), mac_key, 32, sealed, NONCE_LEN + len, out, NULL) != NULL;
}

static int seal(const uint8_t *key, size_t key_len, const uint8_t *data, size_t len,
                uint8_t **out, size_t *out_len)
{
    uint8_t enc_key[32], mac_key[32];
    size_t total = NONCE_LEN + len + TAG_LEN;
    uint8_t *buf = malloc(total);
    if (buf == NULL)
        return SEC_ENC_ERROR;
    if (RAND_bytes(buf, NONCE_LEN) != 1 || !derive_keys(key, key_len, enc_key, mac_key)
            || !chacha20_xor(enc_key, buf, data, buf + NONCE_LEN, len)
            || !mac(mac_key, buf, len, buf + NONCE_LEN + len)) {
        free(buf);
        return SEC_ENC_ERROR;
    }
    *out = buf;
    *out_len = total;
    return SEC_OK;
}

static int open_sealed(const uint8_t *key, size_t key_len, const uint8_t *data, size_t len,
                       uint8_t **out, size_t *out_len)
{
    uint8_t enc_key[32], mac_key[32], tag[TAG_LEN];
    size_t plain_len;
    uint8_t *buf;
    if (data == NULL || len < NONCE_LEN + TAG_LEN)
        return SEC_DEC_ERROR;
    plain_len = len - NONCE_LEN - TAG_LEN;
    if (!derive_keys(key, key_len, enc_key, mac_key) || !mac(mac_key, data, plain_len, tag)
            || CRYPTO_memcmp(tag, data + NONCE_LEN + plain_len, TAG_LEN) != 0)
        return SEC_DEC_ERROR;
    /* One byte more, so that an empty result still is a valid pointer. */
    buf = malloc(plain_len + 1);
    if (buf == NULL)
        return SEC_DEC_ERROR;
    if (!chacha20_xor(enc_key, data, data + NONCE_LEN, buf, plain_len)) {
        free(buf);
        return SEC_DEC_ERROR;
    }
    *out = buf;
    *out_len = plain_len;
    return SEC_OK;
}

/* ---------- session state ---------- */

static uint8_t *session_key;
static size_t session_key_len;
static char *config_dir;

/* UTF-8 from the wide string that JNA passes for a WString; a backslash counts as a separator. */
static char *path_from_wide(const wchar_t *w)
{
    size_t n = wcslen(w), i, o = 0;
    char *s = malloc(4 * n + 1);
    if (s == NULL)
        return NULL;
    for (i = 0; i < n; i++) {
        uint32_t c = (uint32_t)w[i];
        if (c == '\\')
            c = '/';
        if (c < 0x80) {
            s[o++] = (char)c;
        } else if (c < 0x800) {
            s[o++] = (char)(0xc0 | c >> 6);
            s[o++] = (char)(0x80 | (c & 0x3f));
        } else if (c < 0x10000) {
            s[o++] = (char)(0xe0 | c >> 12);
            s[o++] = (char)(0x80 | (c >> 6 & 0x3f));
            s[o++] = (char)(0x80 | (c & 0x3f));
        } else {
            s[o++] = (char)(0xf0 | c >> 18);
            s[o++] = (char)(0x80 | (c >> 12 & 0x3f));
            s[o++] = (char)(0x80 | (c >> 6 & 0x3f));
            s[o++] = (char)(0x80 | (c & 0x3f));
        }
    }
    while (o > 1 && s[o - 1] == '/')
        o--;
    s[o] = '\0';
    return s;
}

static char *config_file_path(void)
{
    size_t n = strlen(config_dir) + 1 + strlen(CONFIG_FILE_NAME) + 1;
    char *p = malloc(n);
    if (p != NULL)
        snprintf(p, n, "%s/%s", config_dir, CONFIG_FILE_NAME);
    return p;
}

/* Creates the folder and its missing parents. */
static int make_dirs(const char *dir)
{
    char *p = strdup(dir), *c;
    int rc = 0;
    if (p == NULL)
        return -1;
    for (c = p + 1; ; c++) {
        if (*c == '/' || *c == '\0') {
            char end = *c;
            *c = '\0';
            if (mkdir(p, 0700) != 0 && errno != EEXIST)
                rc = -1;
            *c = end;
            if (end == '\0')
                break;
        }
    }
    free(p);
    return rc;
}

static void clear_session(void)
{
    if (session_key != NULL) {
        memset(session_key, 0, session_key_len);
        free(session_key);
    }
    free(config_dir);
    session_key = NULL;
    session_key_len = 0;
    config_dir = NULL;
}

/* ---------- exported functions (HomeClientSecNative) ---------- */

int InitializeSec(const uint8_t *in_data, int in_len, const wchar_t *path)
{
    clear_session();
    if (in_data == NULL || in_len <= 0 || path == NULL)
        return SEC_NOT_INITIALIZED;
    session_key = malloc((size_t)in_len);
    config_dir = path_from_wide(path);
    if (session_key == NULL || config_dir == NULL) {
        clear_session();
        return SEC_NOT_INITIALIZED;
    }
    memcpy(session_key, in_data, (size_t)in_len);
    session_key_len = (size_t)in_len;
    return SEC_OK;
}

int UninitializeSec(void)
{
    clear_session();
    return SEC_OK;
}

int DLLFunc1(const uint8_t *key, const uint8_t *data, int data_len, int key_len,
             uint8_t **out_data, int *out_len)
{
    uint8_t *out;
    size_t len;
    int rc;
    if (key == NULL || key_len < 0 || data_len < 0 || (data == NULL && data_len > 0)
            || out_data == NULL || out_len == NULL)
        return SEC_ENC_ERROR;
    rc = seal(key, (size_t)key_len, data, (size_t)data_len, &out, &len);
    if (rc != SEC_OK)
        return rc;
    *out_data = out;
    *out_len = (int)len;
    return SEC_OK;
}

int DLLFunc2(const uint8_t *key, const uint8_t *data, int data_len, int key_len,
             uint8_t **out_data, int *out_len)
{
    uint8_t *out;
    size_t len;
    int rc;
    if (key == NULL || key_len < 0 || data_len < 0 || out_data == NULL || out_len == NULL)
        return SEC_DEC_ERROR;
    rc = open_sealed(key, (size_t)key_len, data, (size_t)data_len, &out, &len);
    if (rc != SEC_OK)
        return rc;
    *out_data = out;
    *out_len = (int)len;
    return SEC_OK;
}

int DLLFunc3(uint8_t **out_data, int *out_len)
{
    if (out_data != NULL) {
        free(*out_data);
        *out_data = NULL;
    }
    if (out_len != NULL)
        *out_len = 0;
    return SEC_OK;
}

int DLLFunc4(uint8_t **out_data, int *out_len)
{
    char *file;
    FILE *f;
    uint8_t *sealed = NULL, *out;
    size_t cap = 0, len = 0, got, plain_len;
    int rc;
    if (session_key == NULL)
        return SEC_NOT_INITIALIZED;
    if (out_data == NULL || out_len == NULL)
        return SEC_FILE_NA;
    file = config_file_path();
    if (file == NULL)
        return SEC_FILE_NA;
    f = fopen(file, "rb");
    free(file);
    if (f == NULL) {
        if (errno != ENOENT)
            return SEC_FILE_NA;
        /* Nothing stored yet: an empty configuration. */
        out = malloc(1);
        if (out == NULL)
            return SEC_FILE_NA;
        *out_data = out;
        *out_len = 0;
        return SEC_OK;
    }
    do {
        if (len == cap) {
            uint8_t *grown = realloc(sealed, cap = cap ? 2 * cap : 4096);
            if (grown == NULL) {
                free(sealed);
                fclose(f);
                return SEC_FILE_NA;
            }
            sealed = grown;
        }
        got = fread(sealed + len, 1, cap - len, f);
        len += got;
    } while (got > 0);
    rc = ferror(f) ? SEC_FILE_NA : SEC_OK;
    fclose(f);
    if (rc == SEC_OK)
        rc = open_sealed(session_key, session_key_len, sealed, len, &out, &plain_len);
    free(sealed);
    if (rc != SEC_OK)
        return rc;
    *out_data = out;
    *out_len = (int)plain_len;
    return SEC_OK;
}

int DLLFunc5(const uint8_t *config_data, int config_len)
{
    char *file, *tmp;
    FILE *f;
    uint8_t *sealed;
    size_t len, n;
    int rc;
    if (session_key == NULL)
        return SEC_NOT_INITIALIZED;
    if (config_len < 0 || (config_data == NULL && config_len > 0))
        return SEC_ENC_ERROR;
    rc = seal(session_key, session_key_len, config_data, (size_t)config_len, &sealed, &len);
    if (rc != SEC_OK)
        return rc;
    file = config_file_path();
    tmp = file != NULL ? malloc(strlen(file) + 5) : NULL;
    if (tmp == NULL || make_dirs(config_dir) != 0) {
        free(sealed);
        free(file);
        free(tmp);
        return SEC_FILE_NA;
    }
    /* Written beside the file and renamed over it, so a failed write keeps the old one. */
    sprintf(tmp, "%s.tmp", file);
    rc = SEC_FILE_NA;
    f = fopen(tmp, "wb");
    if (f != NULL) {
        n = fwrite(sealed, 1, len, f);
        if (fclose(f) == 0 && n == len && rename(tmp, file) == 0)
            rc = SEC_OK;
        else
            remove(tmp);
    }
    free(sealed);
    free(file);
    free(tmp);
    return rc;
}
