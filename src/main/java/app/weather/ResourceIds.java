/*
 * Holds two kinds of int data that other code reads directly by name: small index constants
 * written in hex, all between 0 and 61, and arrays of id numbers written in decimal. The class has
 * only static final fields, with no methods and no changing state, so nothing has to be set up or
 * called in any order. Each index constant is meant to pick one entry out of one of the arrays.
 * The names do not say which array a constant goes with, and many constants share a value. Every
 * array is kept in strictly ascending order with no repeats inside it.
 */
package app.weather;

/** Attribute id arrays and indices into them. */
public final class ResourceIds {
    /**
     * Each RES_VALUE constant is a constant variable of type int, so it can be used as a switch
     * case label. Other classes take in its value when they themselves are compiled, so after
     * changing a number here every class that uses it must be rebuilt, or it keeps the old value.
     */
    public static final int RES_VALUE_001 = 0x00000003;
    public static final int RES_VALUE_002 = 0x00000007;
    /**
     * Several constants hold the same number; RES_VALUE_003, RES_VALUE_012 and RES_VALUE_013 are
     * all 0. Equal values therefore do not mean the same entry, and one constant cannot stand in
     * for another without knowing which array each one indexes.
     */
    public static final int RES_VALUE_003 = 0x00000000;
    public static final int RES_VALUE_004 = 0x00000025;
    public static final int RES_VALUE_005 = 0x00000009;
    public static final int RES_VALUE_006 = 0x00000004;
    public static final int RES_VALUE_007 = 0x00000002;
    public static final int RES_VALUE_008 = 0x00000007;
    public static final int RES_VALUE_009 = 0x00000005;
    public static final int RES_VALUE_010 = 0x00000002;
    public static final int RES_VALUE_011 = 0x00000021;
    public static final int RES_VALUE_012 = 0x00000000;
    public static final int RES_VALUE_013 = 0x00000000;
    public static final int RES_VALUE_014 = 0x0000002f;
    public static final int RES_VALUE_015 = 0x00000004;
    public static final int RES_VALUE_016 = 0x00000004;
    public static final int RES_VALUE_017 = 0x00000027;
    public static final int RES_VALUE_018 = 0x00000002;
    public static final int RES_VALUE_019 = 0x00000004;
    public static final int RES_VALUE_020 = 0x0000000e;
    public static final int RES_VALUE_021 = 0x00000030;
    public static final int RES_VALUE_022 = 0x00000007;
    public static final int RES_VALUE_023 = 0x00000001;
    public static final int RES_VALUE_024 = 0x00000001;
    public static final int RES_VALUE_025 = 0x00000001;
    public static final int RES_VALUE_026 = 0x00000038;
    public static final int RES_VALUE_027 = 0x00000004;
    public static final int RES_VALUE_028 = 0x0000000a;
    public static final int RES_VALUE_029 = 0x0000000a;
    public static final int RES_VALUE_030 = 0x00000003;
    public static final int RES_VALUE_031 = 0x00000003;
    public static final int RES_VALUE_032 = 0x00000013;
    public static final int RES_VALUE_033 = 0x00000006;
    public static final int RES_VALUE_034 = 0x00000000;
    public static final int RES_VALUE_035 = 0x00000017;
    public static final int RES_VALUE_036 = 0x00000000;
    public static final int RES_VALUE_037 = 0x0000000f;
    public static final int RES_VALUE_038 = 0x00000001;
    public static final int RES_VALUE_039 = 0x00000014;
    public static final int RES_VALUE_040 = 0x00000008;
    public static final int RES_VALUE_041 = 0x0000000b;
    public static final int RES_VALUE_042 = 0x00000001;
    public static final int RES_VALUE_043 = 0x00000014;
    public static final int RES_VALUE_044 = 0x00000000;
    public static final int RES_VALUE_045 = 0x00000006;
    public static final int RES_VALUE_046 = 0x00000026;
    public static final int RES_VALUE_047 = 0x00000000;
    public static final int RES_VALUE_048 = 0x00000009;
    public static final int RES_VALUE_049 = 0x00000012;
    public static final int RES_VALUE_050 = 0x00000024;
    public static final int RES_VALUE_051 = 0x00000001;
    public static final int RES_VALUE_052 = 0x00000000;
    public static final int RES_VALUE_053 = 0x00000015;
    public static final int RES_VALUE_054 = 0x00000000;
    public static final int RES_VALUE_055 = 0x0000001d;
    public static final int RES_VALUE_056 = 0x00000000;
    public static final int RES_VALUE_057 = 0x00000013;
    public static final int RES_VALUE_058 = 0x00000000;
    public static final int RES_VALUE_059 = 0x0000001c;
    public static final int RES_VALUE_060 = 0x0000002b;
    public static final int RES_VALUE_061 = 0x0000001e;
    public static final int RES_VALUE_062 = 0x0000000a;
    public static final int RES_VALUE_063 = 0x0000001f;
    public static final int RES_VALUE_064 = 0x00000033;
    public static final int RES_VALUE_065 = 0x00000006;
    public static final int RES_VALUE_066 = 0x00000001;
    public static final int RES_VALUE_067 = 0x00000037;
    public static final int RES_VALUE_068 = 0x0000003c;
    public static final int RES_VALUE_069 = 0x00000010;
    public static final int RES_VALUE_070 = 0x00000010;
    public static final int RES_VALUE_071 = 0x0000001a;
    public static final int RES_VALUE_072 = 0x0000000b;
    public static final int RES_VALUE_073 = 0x00000001;
    public static final int RES_VALUE_074 = 0x00000000;
    public static final int RES_VALUE_075 = 0x00000001;
    public static final int RES_VALUE_076 = 0x00000001;
    public static final int RES_VALUE_077 = 0x00000003;
    public static final int RES_VALUE_078 = 0x0000000a;
    public static final int RES_VALUE_079 = 0x00000012;
    public static final int RES_VALUE_080 = 0x00000003;
    public static final int RES_VALUE_081 = 0x00000022;
    public static final int RES_VALUE_082 = 0x00000007;
    public static final int RES_VALUE_083 = 0x0000001a;
    public static final int RES_VALUE_084 = 0x00000005;
    public static final int RES_VALUE_085 = 0x00000006;
    public static final int RES_VALUE_086 = 0x0000000c;
    public static final int RES_VALUE_087 = 0x00000006;
    public static final int RES_VALUE_088 = 0x00000028;
    public static final int RES_VALUE_089 = 0x00000003;
    public static final int RES_VALUE_090 = 0x00000000;
    public static final int RES_VALUE_091 = 0x00000020;
    public static final int RES_VALUE_092 = 0x00000007;
    public static final int RES_VALUE_093 = 0x0000002a;
    public static final int RES_VALUE_094 = 0x00000001;
    public static final int RES_VALUE_095 = 0x0000000c;
    public static final int RES_VALUE_096 = 0x00000005;
    public static final int RES_VALUE_097 = 0x0000000c;
    public static final int RES_VALUE_098 = 0x00000000;
    public static final int RES_VALUE_099 = 0x00000018;
    public static final int RES_VALUE_100 = 0x00000002;
    public static final int RES_VALUE_101 = 0x00000002;
    public static final int RES_VALUE_102 = 0x00000028;
    public static final int RES_VALUE_103 = 0x00000009;
    public static final int RES_VALUE_104 = 0x00000000;
    public static final int RES_VALUE_105 = 0x00000000;
    public static final int RES_VALUE_106 = 0x00000008;
    public static final int RES_VALUE_107 = 0x00000001;
    public static final int RES_VALUE_108 = 0x00000027;
    public static final int RES_VALUE_109 = 0x0000001b;
    public static final int RES_VALUE_110 = 0x00000013;
    public static final int RES_VALUE_111 = 0x00000008;
    public static final int RES_VALUE_112 = 0x00000003;
    public static final int RES_VALUE_113 = 0x00000009;
    public static final int RES_VALUE_114 = 0x0000000d;
    public static final int RES_VALUE_115 = 0x0000000f;
    public static final int RES_VALUE_116 = 0x00000019;
    public static final int RES_VALUE_117 = 0x00000001;
    public static final int RES_VALUE_118 = 0x0000002e;
    public static final int RES_VALUE_119 = 0x00000015;
    public static final int RES_VALUE_120 = 0x0000000c;
    public static final int RES_VALUE_121 = 0x0000000e;
    public static final int RES_VALUE_122 = 0x00000009;
    public static final int RES_VALUE_123 = 0x00000009;
    public static final int RES_VALUE_124 = 0x0000000a;
    public static final int RES_VALUE_125 = 0x00000000;
    public static final int RES_VALUE_126 = 0x00000024;
    public static final int RES_VALUE_127 = 0x0000000e;
    public static final int RES_VALUE_128 = 0x00000010;
    public static final int RES_VALUE_129 = 0x00000002;
    public static final int RES_VALUE_130 = 0x00000004;
    public static final int RES_VALUE_131 = 0x00000007;
    public static final int RES_VALUE_132 = 0x00000002;
    public static final int RES_VALUE_133 = 0x00000005;
    public static final int RES_VALUE_134 = 0x0000000c;
    public static final int RES_VALUE_135 = 0x00000003;
    public static final int RES_VALUE_136 = 0x00000007;
    public static final int RES_VALUE_137 = 0x00000006;
    public static final int RES_VALUE_138 = 0x00000009;
    public static final int RES_VALUE_139 = 0x0000000f;
    public static final int RES_VALUE_140 = 0x00000021;
    public static final int RES_VALUE_141 = 0x00000018;
    public static final int RES_VALUE_142 = 0x00000011;
    public static final int RES_VALUE_143 = 0x00000006;
    public static final int RES_VALUE_144 = 0x0000001b;
    public static final int RES_VALUE_145 = 0x00000000;
    public static final int RES_VALUE_146 = 0x0000000d;
    /**
     * At 0x3d, that is 61, this is the largest index in the class. Only RES_ARRAY_25, whose 62
     * entries run from index 0 to 61, is long enough for it; using it on any other array here
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int RES_VALUE_147 = 0x0000003d;
    public static final int RES_VALUE_148 = 0x00000005;
    public static final int RES_VALUE_149 = 0x00000007;
    public static final int RES_VALUE_150 = 0x00000004;
    public static final int RES_VALUE_151 = 0x00000004;
    public static final int RES_VALUE_152 = 0x00000016;
    public static final int RES_VALUE_153 = 0x00000005;
    public static final int RES_VALUE_154 = 0x00000017;
    public static final int RES_VALUE_155 = 0x00000005;
    public static final int RES_VALUE_156 = 0x00000000;
    public static final int RES_VALUE_157 = 0x00000039;
    public static final int RES_VALUE_158 = 0x00000001;
    public static final int RES_VALUE_159 = 0x00000026;
    public static final int RES_VALUE_160 = 0x00000016;
    public static final int RES_VALUE_161 = 0x00000001;
    public static final int RES_VALUE_162 = 0x0000000f;
    public static final int RES_VALUE_163 = 0x00000008;
    public static final int RES_VALUE_164 = 0x0000001e;
    public static final int RES_VALUE_165 = 0x00000008;
    public static final int RES_VALUE_166 = 0x00000032;
    public static final int RES_VALUE_167 = 0x00000008;
    public static final int RES_VALUE_168 = 0x00000001;
    public static final int RES_VALUE_169 = 0x00000036;
    public static final int RES_VALUE_170 = 0x00000001;
    public static final int RES_VALUE_171 = 0x00000004;
    public static final int RES_VALUE_172 = 0x00000000;
    public static final int RES_VALUE_173 = 0x00000008;
    public static final int RES_VALUE_174 = 0x00000005;
    public static final int RES_VALUE_175 = 0x00000002;
    public static final int RES_VALUE_176 = 0x00000002;
    public static final int RES_VALUE_177 = 0x00000003;
    public static final int RES_VALUE_178 = 0x00000003;
    public static final int RES_VALUE_179 = 0x00000023;
    public static final int RES_VALUE_180 = 0x00000000;
    public static final int RES_VALUE_181 = 0x00000011;
    public static final int RES_VALUE_182 = 0x0000003b;
    public static final int RES_VALUE_183 = 0x00000001;
    public static final int RES_VALUE_184 = 0x00000014;
    public static final int RES_VALUE_185 = 0x00000010;
    public static final int RES_VALUE_186 = 0x00000004;
    public static final int RES_VALUE_187 = 0x00000002;
    public static final int RES_VALUE_188 = 0x00000006;
    public static final int RES_VALUE_189 = 0x0000000a;
    public static final int RES_VALUE_190 = 0x00000005;
    public static final int RES_VALUE_191 = 0x00000000;
    public static final int RES_VALUE_192 = 0x00000031;
    public static final int RES_VALUE_193 = 0x0000002c;
    public static final int RES_VALUE_194 = 0x00000023;
    public static final int RES_VALUE_195 = 0x00000000;
    public static final int RES_VALUE_196 = 0x00000000;
    public static final int RES_VALUE_197 = 0x00000007;
    public static final int RES_VALUE_198 = 0x00000002;
    public static final int RES_VALUE_199 = 0x00000003;
    /**
     * 0x29 is 41, one past the last index of the 41-entry RES_ARRAY_03. Of the arrays here, only
     * RES_ARRAY_25 can take this value as an index.
     */
    public static final int RES_VALUE_200 = 0x00000029;
    public static final int RES_VALUE_201 = 0x00000002;
    public static final int RES_VALUE_202 = 0x0000001d;
    public static final int RES_VALUE_203 = 0x00000000;
    public static final int RES_VALUE_204 = 0x0000002d;
    public static final int RES_VALUE_205 = 0x0000000d;
    public static final int RES_VALUE_206 = 0x00000004;
    public static final int RES_VALUE_207 = 0x00000001;
    public static final int RES_VALUE_208 = 0x00000002;
    public static final int RES_VALUE_209 = 0x00000009;
    public static final int RES_VALUE_210 = 0x00000008;
    public static final int RES_VALUE_211 = 0x00000020;
    public static final int RES_VALUE_212 = 0x00000005;
    public static final int RES_VALUE_213 = 0x00000001;
    public static final int RES_VALUE_214 = 0x00000005;
    public static final int RES_VALUE_215 = 0x00000007;
    public static final int RES_VALUE_216 = 0x0000001f;
    public static final int RES_VALUE_217 = 0x00000006;
    public static final int RES_VALUE_218 = 0x00000019;
    public static final int RES_VALUE_219 = 0x00000008;
    public static final int RES_VALUE_220 = 0x0000000b;
    public static final int RES_VALUE_221 = 0x0000001c;
    public static final int RES_VALUE_222 = 0x0000003a;
    public static final int RES_VALUE_223 = 0x0000000b;
    public static final int RES_VALUE_224 = 0x00000002;
    public static final int RES_VALUE_225 = 0x00000006;
    public static final int RES_VALUE_226 = 0x00000001;
    public static final int RES_VALUE_227 = 0x00000022;
    public static final int RES_VALUE_228 = 0x00000006;
    public static final int RES_VALUE_229 = 0x0000000b;
    /**
     * An index is in range for an array only when it is below that array's length. For example,
     * 0x0e, that is 14, fits RES_ARRAY_23 with its 16 entries but not RES_ARRAY_13 with its 10.
     */
    public static final int RES_VALUE_230 = 0x0000000e;
    /**
     * Each array keeps its entries in strictly ascending numeric order, which lets
     * java.util.Arrays.binarySearch return an id's index. A new id must go in its sorted place,
     * and inserting it shifts every later entry up by one, so any index constant that points past
     * it has to be raised by one as well.
     */
    public static final int[] RES_ARRAY_01 = {
        2130969082, 2130969083
    };
    /**
     * The same id can sit at different positions in different arrays. 2130969267 is index 11 here,
     * 36 in RES_ARRAY_03, 52 in RES_ARRAY_25 and 0 in RES_ARRAY_16, so an index only means
     * something together with the array it was counted against.
     */
    public static final int[] RES_ARRAY_02 = {
        16843840, 2130968644, 2130968655, 2130968656, 2130968657, 2130968658,
        2130968659, 2130968661, 2130968662, 2130968663, 2130968948, 2130969267, 2130969270
    };
    /**
     * With 41 entries this array takes indices 0 to 40, that is up to 0x28. Because of the sorted
     * order, its six smaller ids fill indices 0 to 5, and the larger ids start at index 6.
     */
    public static final int[] RES_ARRAY_03 = {
        16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968709, 2130968710,
        2130968711, 2130968712, 2130968714, 2130968715, 2130968716, 2130968718, 2130968719, 2130968720,
        2130968721, 2130968722, 2130968723, 2130968724, 2130968729, 2130968730, 2130968731, 2130968733,
        2130968738, 2130968739, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968879,
        2130968958, 2130968970, 2130968974, 2130969248, 2130969267, 2130969270, 2130969274, 2130969381,
        2130969385
    };
    /**
     * Seven entries, so the valid indices run from 0 to 6; any index constant of 7 or more falls
     * outside this array.
     */
    public static final int[] RES_ARRAY_04 = {
        2130968708, 2130968725, 2130968726, 2130968727, 2130969263, 2130969280, 2130969281
    };
    public static final int[] RES_ARRAY_05 = {
        2130968653, 2130968654
    };
    /**
     * This array starts with 16842766, which is also index 0 of RES_ARRAY_25, so index 0 picks the
     * same id in both. Its 17 entries give valid indices 0 to 16.
     */
    public static final int[] RES_ARRAY_06 = {
        16842766, 2130968644, 2130968645, 2130968664, 2130968868, 2130968879,
        2130968904, 2130968905, 2130968958, 2130968968, 2130969148, 2130969230, 2130969248, 2130969267,
        2130969270, 2130969274, 2130969440
    };
    /**
     * Holds only the first entry of RES_ARRAY_05, so index 0 names the same id in both arrays,
     * while index 1 exists only in RES_ARRAY_05.
     */
    public static final int[] RES_ARRAY_07 = {
        2130968653
    };
    public static final int[] RES_ARRAY_08 = {
        2130969005, 2130969088
    };
    public static final int[] RES_ARRAY_09 = {
        16843017, 16843264, 2130968945
    };
    public static final int[] RES_ARRAY_10 = {
        16843296
    };
    /**
     * Indices 1 to 4 here hold 16843191 to 16843194, which are indices 0 to 3 of RES_ARRAY_13. The
     * shared ids are therefore off by one between the two arrays.
     */
    public static final int[] RES_ARRAY_11 = {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968644,
        2130968645, 2130968802, 2130968868, 2130968969, 2130968971, 2130968972, 2130968973, 2130968975,
        2130968976, 2130969248, 2130969267, 2130969270, 2130969309, 2130969310
    };
    public static final int[] RES_ARRAY_12 = {
        16843277, 2130968826, 2130968827, 2130968828, 2130968829, 2130969237,
        2130969466, 2130969467, 2130969468
    };
    public static final int[] RES_ARRAY_13 = {
        16843191, 16843192, 16843193, 16843194, 2130968989, 2130968998, 2130968999,
        2130969006, 2130969007, 2130969011
    };
    public static final int[] RES_ARRAY_14 = {
        2130968694, 2130969441
    };
    /**
     * RES_ARRAY_14 and RES_ARRAY_15 hold the same two ids in the same order, but they are separate
     * array objects. So == between them is false, while java.util.Arrays.equals returns true.
     */
    public static final int[] RES_ARRAY_15 = {
        2130968694, 2130969441
    };
    public static final int[] RES_ARRAY_16 = {
        2130969267, 2130969270
    };
    public static final int[] RES_ARRAY_17 = {
        16844159, 2130969087
    };
    /**
     * This array is RES_ARRAY_17 with 16842804 added at the front. So 16844159 moves from index 0
     * there to index 1 here, and 2130969087 moves from index 1 to index 2.
     */
    public static final int[] RES_ARRAY_18 = {
        16842804, 16844159, 2130969087
    };
    /**
     * A one-entry array, like RES_ARRAY_07, RES_ARRAY_10, RES_ARRAY_22 and RES_ARRAY_24, accepts
     * only index 0.
     */
    public static final int[] RES_ARRAY_19 = {
        2130968660
    };
    /**
     * The run of ids skips 2130968802, so index 5 holds 2130968803 rather than the first entry
     * plus 5. Indices here cannot be worked out from ids by subtraction.
     */
    public static final int[] RES_ARRAY_20 = {
        2130968797, 2130968798, 2130968799, 2130968800, 2130968801,
        2130968803, 2130968804, 2130968805, 2130968806, 2130968807
    };
    public static final int[] RES_ARRAY_21 = {
        16843039, 2130968608, 2130968620, 2130968641, 2130968644, 2130968645,
        2130968868, 2130969144
    };
    /**
     * Its single id, 2130969441, is index 1 in RES_ARRAY_14 and RES_ARRAY_15 but index 0 here.
     */
    public static final int[] RES_ARRAY_22 = {
        2130969441
    };
    /**
     * Sixteen entries give indices 0 to 15, so a constant of 0x0f still reaches the last entry
     * while 0x10 is already out of range.
     */
    public static final int[] RES_ARRAY_23 = {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
        16843107, 16843108, 16843692, 16844165, 2130968935, 2130968943, 2130969356, 2130969384
    };
    public static final int[] RES_ARRAY_24 = {
        2130969382
    };
    /**
     * At 62 entries this is the longest array, and the only one that every index constant in the
     * class fits. Its last entry, 2130969319, sits at index 61.
     */
    public static final int[] RES_ARRAY_25 = {
        16842766, 16842906, 16843088, 2130968670, 2130968671, 2130968672,
        2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680,
        2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968871, 2130968872,
        2130968873, 2130968874, 2130968875, 2130968876, 2130968880, 2130968881, 2130968882, 2130968883,
        2130968884, 2130968885, 2130968886, 2130968954, 2130968955, 2130968956, 2130968957, 2130968961,
        2130968962, 2130968963, 2130968964, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
        2130969218, 2130969219, 2130969220, 2130969226, 2130969227, 2130969228, 2130969267, 2130969270,
        2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969317, 2130969318, 2130969319
    };
    /**
     * Index 0 here holds 16842804, as index 0 does in RES_ARRAY_03 and RES_ARRAY_18. Indices 1 and
     * 2 hold ids that appear in no other array of this class.
     */
    public static final int[] RES_ARRAY_26 = {
        16842804, 2130968877, 2130968878
    };

}
