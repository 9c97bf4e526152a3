/*
 * Stand-in for the maker's native HomeClientSec library (not available): a small replacement
 * written from its Java callers (HomeClientSecNative, HomeClientSec), loaded through JNA as
 * libHomeClientSec.so.
 *
 * DLLFunc1 encrypts and DLLFunc2 decrypts with ChaCha20 (RFC 8439) and an HMAC-SHA256 tag, keyed
 * by SHA-256 of the given key bytes. A sealed block is nonce(12) | ciphertext | tag(32); a wrong
 * key or altered data fails the tag check and returns SEC_DEC_ERROR. Both return a malloc'd buffer
 * through out_data/out_len that the caller hands back to DLLFunc3.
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

#define SEC_OK 0
#define SEC_ENC_ERROR 2
#define SEC_DEC_ERROR 3
#define SEC_FILE_NA 4
#define SEC_NOT_INITIALIZED 5

#define NONCE_LEN 12
#define TAG_LEN 32
#define CONFIG_FILE_NAME "sconf.dat"

/* ---------- SHA-256 (FIPS 180-4) ---------- */

typedef struct {
    uint32_t h[8];
    uint64_t len;
    uint8_t buf[64];
    size_t fill;
} sha256_ctx;

static const uint32_t K256[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
};

#define ROR32(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha256_block(sha256_ctx *c, const uint8_t *p)
{
    uint32_t w[64], a, b, d, e, f, g, h, cc, t1, t2;
    int i;
    for (i = 0; i < 16; i++)
        w[i] = (uint32_t)p[4 * i] << 24 | (uint32_t)p[4 * i + 1] << 16 | (uint32_t)p[4 * i + 2] << 8 | p[4 * i + 3];
    for (i = 16; i < 64; i++) {
        uint32_t s0 = ROR32(w[i - 15], 7) ^ ROR32(w[i - 15], 18) ^ (w[i - 15] >> 3);
        uint32_t s1 = ROR32(w[i - 2], 17) ^ ROR32(w[i - 2], 19) ^ (w[i - 2] >> 10);
        w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }
    a = c->h[0]; b = c->h[1]; cc = c->h[2]; d = c->h[3];
    e = c->h[4]; f = c->h[5]; g = c->h[6]; h = c->h[7];
    for (i = 0; i < 64; i++) {
        t1 = h + (ROR32(e, 6) ^ ROR32(e, 11) ^ ROR32(e, 25)) + ((e & f) ^ (~e & g)) + K256[i] + w[i];
        t2 = (ROR32(a, 2) ^ ROR32(a, 13) ^ ROR32(a, 22)) + ((a & b) ^ (a & cc) ^ (b & cc));
        h = g; g = f; f = e; e = d + t1;
        d = cc; cc = b; b = a; a = t1 + t2;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d;
    c->h[4] += e; c->h[5] += f; c->h[6] += g; c->h[7] += h;
}

static void sha256_init(sha256_ctx *c)
{
    static const uint32_t iv[8] = {
        0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19
    };
    memcpy(c->h, iv, sizeof iv);
    c->len = 0;
    c->fill = 0;
}

static void sha256_update(sha256_ctx *c, const uint8_t *p, size_t n)
{
    c->len += n;
    while (n > 0) {
        size_t take = 64 - c->fill;
        if (take > n)
            take = n;
        memcpy(c->buf + c->fill, p, take);
        c->fill += take;
        p += take;
        n -= take;
        if (c->fill == 64) {
            sha256_block(c, c->buf);
            c->fill = 0;
        }
    }
}

static void sha256_final(sha256_ctx *c, uint8_t out[32])
{
    uint64_t bits = c->len * 8;
    uint8_t pad = 0x80, zero = 0, lenbuf[8];
    int i;
    sha256_update(c, &pad, 1);
    while (c->fill != 56)
        sha256_update(c, &zero, 1);
    for (i = 0; i < 8; i++)
        lenbuf[i] = (uint8_t)(bits >> (56 - 8 * i));
    sha256_update(c, lenbuf, 8);
    for (i = 0; i < 8; i++) {
        out[4 * i] = (uint8_t)(c->h[i] >> 24);
        out[4 * i + 1] = (uint8_t)(c->h[i] >> 16);
        out[4 * i + 2] = (uint8_t)(c->h[i] >> 8);
        out[4 * i + 3] = (uint8_t)c->h[i];
    }
}

/* HMAC-SHA256 (RFC 2104) over two parts, with a 32-byte key. */
static void hmac_sha256(const uint8_t key[32], const uint8_t *a, size_t alen,
                        const uint8_t *b, size_t blen, uint8_t out[32])
{
    uint8_t pad[64], inner[32];
    sha256_ctx c;
    int i;
    for (i = 0; i < 64; i++)
        pad[i] = (uint8_t)((i < 32 ? key[i] : 0) ^ 0x36);
    sha256_init(&c);
    sha256_update(&c, pad, 64);
    sha256_update(&c, a, alen);
    sha256_update(&c, b, blen);
    sha256_final(&c, inner);
    for (i = 0; i < 64; i++)
        pad[i] = (uint8_t)((i < 32 ? key[i] : 0) ^ 0x5c);
    sha256_init(&c);
    sha256_update(&c, pad, 64);
    sha256_update(&c, inner, 32);
    sha256_final(&c, out);
}

/* ---------- ChaCha20 (RFC 8439) ---------- */

#define ROL32(x, n) (((x) << (n)) | ((x) >> (32 - (n))))
#define QR(a, b, c, d) \
    a += b; d ^= a; d = ROL32(d, 16); \
    c += d; b ^= c; b = ROL32(b, 12); \
    a += b; d ^= a; d = ROL32(d, 8);  \
    c += d; b ^= c; b = ROL32(b, 7)

static uint32_t le32(const uint8_t *p)
{
    return (uint32_t)p[0] | (uint32_t)p[1] << 8 | (uint32_t)p[2] << 16 | (uint32_t)p[3] << 24;
}

/* XORs n bytes of in with the ChaCha20 key stream (counter starting at 1) into out. */
static void chacha20_xor(const uint8_t key[32], const uint8_t nonce[NONCE_LEN],
                         const uint8_t *in, uint8_t *out, size_t n)
{
    uint32_t s[16], x[16];
    uint8_t ks[64];
    size_t off = 0, i;
    int r;
    s[0] = 0x61707865; s[1] = 0x3320646e; s[2] = 0x79622d32; s[3] = 0x6b206574;
    for (r = 0; r < 8; r++)
        s[4 + r] = le32(key + 4 * r);
    s[12] = 1;
    s[13] = le32(nonce); s[14] = le32(nonce + 4); s[15] = le32(nonce + 8);
    while (off < n) {
        memcpy(x, s, sizeof x);
        for (r = 0; r < 10; r++) {
            QR(x[0], x[4], x[8], x[12]); QR(x[1], x[5], x[9], x[13]);
            QR(x[2], x[6], x[10], x[14]); QR(x[3], x[7], x[11], x[15]);
            QR(x[0], x[5], x[10], x[15]); QR(x[1], x[6], x[11], x[12]);
            QR(x[2], x[7], x[8], x[13]); QR(x[3], x[4], x[9], x[14]);
        }
        for (r = 0; r < 16; r++) {
            uint32_t v = x[r] + s[r];
            ks[4 * r] = (uint8_t)v; ks[4 * r + 1] = (uint8_t)(v >> 8);
            ks[4 * r + 2] = (uint8_t)(v >> 16); ks[4 * r + 3] = (uint8_t)(v >> 24);
        }
        for (i = 0; i < 64 && off < n; i++, off++)
            out[off] = in[off] ^ ks[i];
        s[12]++;
    }
}

/* ---------- sealing ---------- */

/* Cipher key and MAC key: SHA-256 of a domain byte followed by the caller's key bytes. */
static void derive_keys(const uint8_t *key, size_t key_len, uint8_t enc_key[32], uint8_t mac_key[32])
{
    sha256_ctx c;
    uint8_t tag = 'E';
    sha256_init(&c);
    sha256_update(&c, &tag, 1);
    sha256_update(&c, key, key_len);
    sha256_final(&c, enc_key);
    tag = 'M';
    sha256_init(&c);
    sha256_update(&c, &tag, 1);
    sha256_update(&c, key, key_len);
    sha256_final(&c, mac_key);
}

static int random_bytes(uint8_t *p, size_t n)
{
    FILE *f = fopen("/dev/urandom", "rb");
    size_t got;
    if (f == NULL)
        return -1;
    got = fread(p, 1, n, f);
    fclose(f);
    return got == n ? 0 : -1;
}

static int seal(const uint8_t *key, size_t key_len, const uint8_t *data, size_t len,
                uint8_t **out, size_t *out_len)
{
    uint8_t enc_key[32], mac_key[32];
    size_t total = NONCE_LEN + len + TAG_LEN;
    uint8_t *buf = malloc(total);
    if (buf == NULL)
        return SEC_ENC_ERROR;
    if (random_bytes(buf, NONCE_LEN) != 0) {
        free(buf);
        return SEC_ENC_ERROR;
    }
    derive_keys(key, key_len, enc_key, mac_key);
    chacha20_xor(enc_key, buf, data, buf + NONCE_LEN, len);
    hmac_sha256(mac_key, buf, NONCE_LEN, buf + NONCE_LEN, len, buf + NONCE_LEN + len);
    *out = buf;
    *out_len = total;
    return SEC_OK;
}

static int open_sealed(const uint8_t *key, size_t key_len, const uint8_t *data, size_t len,
                       uint8_t **out, size_t *out_len)
{
    uint8_t enc_key[32], mac_key[32], tag[32], diff = 0;
    size_t plain_len, i;
    uint8_t *buf;
    if (data == NULL || len < NONCE_LEN + TAG_LEN)
        return SEC_DEC_ERROR;
    plain_len = len - NONCE_LEN - TAG_LEN;
    derive_keys(key, key_len, enc_key, mac_key);
    hmac_sha256(mac_key, data, NONCE_LEN, data + NONCE_LEN, plain_len, tag);
    for (i = 0; i < TAG_LEN; i++)
        diff |= tag[i] ^ data[NONCE_LEN + plain_len + i];
    if (diff != 0)
        return SEC_DEC_ERROR;
    /* One byte more, so that an empty result still is a valid pointer. */
    buf = malloc(plain_len + 1);
    if (buf == NULL)
        return SEC_DEC_ERROR;
    chacha20_xor(enc_key, data, data + NONCE_LEN, buf, plain_len);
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
