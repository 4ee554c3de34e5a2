package com.elrorio;

public interface Sha1State {

    int BLOCK_BYTES = 64;
    int WORDS_PER_BLOCK = 16;
    int SCHEDULE_LENGTH = 80;
    int LENGTH_FIELD_BYTES = 8;

    int INIT_A = 0x67452301;

    int INIT_B = 0xEFCDAB89;
    int INIT_C = 0x98BADCFE;

    int INIT_D = 0x10325476;
    int INIT_E = 0xC3D2E1F0;

    int K_ROUND_1 = 0x5A827999;
    int K_ROUND_2 = 0x6ED9EBA1;
    int K_ROUND_3 = 0x8F1BBCDC;
    int K_ROUND_4 = 0xCA62C1D6;


    void reset();

    void processBlock(int[] block);

    int getH0();
    int getH1();
    int getH2();
    int getH3();
    int getH4();

}
