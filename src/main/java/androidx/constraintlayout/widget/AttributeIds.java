/*
 * Holds only static data: many int index constants and twenty-two int arrays of ids, with no
 * methods. Each array lists its ids in strictly ascending order with no repeats. Nothing in the
 * code ties a given index constant to a given array. Read as a position, the same constant picks a
 * different id from each array. Every index constant lies between 0 and 109, the range of the 110
 * entries of ATTR_IDS_1, while most arrays are far shorter. So a constant can only be used with
 * arrays whose length is greater than its value.
 */
package androidx.constraintlayout.widget;

/**
 * Attribute index values and the attribute id sets they index into.
 */
public final class AttributeIds {
    /**
     * These int fields are compile-time constants, so the compiler copies their values into any
     * class that reads them; a changed value here takes effect elsewhere only after those classes
     * are recompiled. None is negative. A value can be used as a position only in an array longer
     * than it. For example, 2 here fits every array except ATTR_IDS_19, which has one entry, and
     * ATTR_IDS_12, 14, 15 and 18, which have two.
     */
    public static final int ATTR_VALUE_1 = 2;
    /**
     * The declarations follow the text order of the names, not their numeric order, so
     * ATTR_VALUE_10 comes right after ATTR_VALUE_1 and ATTR_VALUE_100 right after it. The number
     * in a name also has no relation to the value, as ATTR_VALUE_1 = 2 shows.
     */
    public static final int ATTR_VALUE_10 = 17;
    /**
     * Read as a position, 9 selects 16843039 from ATTR_IDS_1 but 16843071 from ATTR_IDS_2, because
     * the two arrays hold different entries before that point; the constant alone does not fix
     * which id is selected.
     */
    public static final int ATTR_VALUE_100 = 9;
    public static final int ATTR_VALUE_101 = 6;
    public static final int ATTR_VALUE_102 = 19;
    public static final int ATTR_VALUE_103 = 6;
    public static final int ATTR_VALUE_104 = 13;
    public static final int ATTR_VALUE_105 = 2;
    public static final int ATTR_VALUE_106 = 78;
    public static final int ATTR_VALUE_107 = 15;
    public static final int ATTR_VALUE_108 = 8;
    /**
     * Values repeat across names: 0 is also held by ATTR_VALUE_114, ATTR_VALUE_116, ATTR_VALUE_119
     * and others. So a value cannot be mapped back to a single constant, and two equal constants
     * used as case labels in one switch would not compile.
     */
    public static final int ATTR_VALUE_109 = 0;
    public static final int ATTR_VALUE_11 = 14;
    /**
     * Values above 90, such as this 105, lie past the end of ATTR_IDS_2 (91 entries, positions 0
     * to 90) and of every shorter array. Among the arrays here, only ATTR_IDS_1 (110 entries) and
     * ATTR_IDS_3 (112 entries) can take them without an ArrayIndexOutOfBoundsException.
     */
    public static final int ATTR_VALUE_110 = 105;
    public static final int ATTR_VALUE_111 = 50;
    public static final int ATTR_VALUE_112 = 1;
    public static final int ATTR_VALUE_113 = 7;
    public static final int ATTR_VALUE_114 = 0;
    public static final int ATTR_VALUE_115 = 14;
    public static final int ATTR_VALUE_116 = 0;
    public static final int ATTR_VALUE_117 = 89;
    public static final int ATTR_VALUE_118 = 59;
    public static final int ATTR_VALUE_119 = 0;
    public static final int ATTR_VALUE_12 = 1;
    public static final int ATTR_VALUE_120 = 25;
    public static final int ATTR_VALUE_121 = 11;
    public static final int ATTR_VALUE_122 = 16;
    public static final int ATTR_VALUE_123 = 56;
    public static final int ATTR_VALUE_124 = 10;
    public static final int ATTR_VALUE_125 = 9;
    public static final int ATTR_VALUE_126 = 57;
    public static final int ATTR_VALUE_127 = 0;
    public static final int ATTR_VALUE_128 = 66;
    public static final int ATTR_VALUE_129 = 0;
    public static final int ATTR_VALUE_13 = 8;
    public static final int ATTR_VALUE_130 = 73;
    public static final int ATTR_VALUE_131 = 41;
    public static final int ATTR_VALUE_132 = 65;
    public static final int ATTR_VALUE_133 = 25;
    public static final int ATTR_VALUE_134 = 59;
    public static final int ATTR_VALUE_135 = 46;
    public static final int ATTR_VALUE_136 = 97;
    public static final int ATTR_VALUE_137 = 76;
    public static final int ATTR_VALUE_138 = 2;
    public static final int ATTR_VALUE_139 = 7;
    public static final int ATTR_VALUE_14 = 41;
    public static final int ATTR_VALUE_140 = 23;
    public static final int ATTR_VALUE_141 = 9;
    public static final int ATTR_VALUE_142 = 45;
    public static final int ATTR_VALUE_143 = 86;
    public static final int ATTR_VALUE_144 = 71;
    public static final int ATTR_VALUE_145 = 3;
    public static final int ATTR_VALUE_146 = 1;
    public static final int ATTR_VALUE_147 = 4;
    public static final int ATTR_VALUE_148 = 9;
    public static final int ATTR_VALUE_149 = 39;
    public static final int ATTR_VALUE_15 = 55;
    public static final int ATTR_VALUE_150 = 75;
    public static final int ATTR_VALUE_151 = 103;
    public static final int ATTR_VALUE_152 = 1;
    public static final int ATTR_VALUE_153 = 1;
    public static final int ATTR_VALUE_154 = 8;
    public static final int ATTR_VALUE_155 = 90;
    public static final int ATTR_VALUE_156 = 22;
    public static final int ATTR_VALUE_157 = 0;
    public static final int ATTR_VALUE_158 = 1;
    public static final int ATTR_VALUE_159 = 18;
    public static final int ATTR_VALUE_16 = 8;
    public static final int ATTR_VALUE_160 = 78;
    public static final int ATTR_VALUE_161 = 8;
    public static final int ATTR_VALUE_162 = 16;
    public static final int ATTR_VALUE_163 = 2;
    public static final int ATTR_VALUE_164 = 5;
    public static final int ATTR_VALUE_165 = 7;
    public static final int ATTR_VALUE_166 = 3;
    public static final int ATTR_VALUE_167 = 4;
    public static final int ATTR_VALUE_168 = 3;
    public static final int ATTR_VALUE_169 = 14;
    public static final int ATTR_VALUE_17 = 44;
    public static final int ATTR_VALUE_170 = 0;
    public static final int ATTR_VALUE_171 = 9;
    public static final int ATTR_VALUE_172 = 1;
    public static final int ATTR_VALUE_173 = 66;
    public static final int ATTR_VALUE_174 = 58;
    public static final int ATTR_VALUE_175 = 2;
    public static final int ATTR_VALUE_176 = 48;
    public static final int ATTR_VALUE_177 = 42;
    public static final int ATTR_VALUE_178 = 23;
    public static final int ATTR_VALUE_179 = 11;
    public static final int ATTR_VALUE_18 = 5;
    public static final int ATTR_VALUE_180 = 18;
    public static final int ATTR_VALUE_181 = 72;
    public static final int ATTR_VALUE_182 = 5;
    public static final int ATTR_VALUE_183 = 47;
    public static final int ATTR_VALUE_184 = 11;
    public static final int ATTR_VALUE_185 = 0;
    public static final int ATTR_VALUE_186 = 81;
    public static final int ATTR_VALUE_187 = 8;
    public static final int ATTR_VALUE_188 = 17;
    public static final int ATTR_VALUE_189 = 32;
    public static final int ATTR_VALUE_19 = 35;
    public static final int ATTR_VALUE_190 = 0;
    public static final int ATTR_VALUE_191 = 10;
    public static final int ATTR_VALUE_192 = 24;
    public static final int ATTR_VALUE_193 = 29;
    public static final int ATTR_VALUE_194 = 5;
    public static final int ATTR_VALUE_195 = 27;
    public static final int ATTR_VALUE_196 = 0;
    public static final int ATTR_VALUE_197 = 30;
    public static final int ATTR_VALUE_198 = 91;
    public static final int ATTR_VALUE_199 = 75;
    public static final int ATTR_VALUE_2 = 94;
    public static final int ATTR_VALUE_20 = 15;
    public static final int ATTR_VALUE_200 = 49;
    public static final int ATTR_VALUE_201 = 11;
    public static final int ATTR_VALUE_202 = 1;
    public static final int ATTR_VALUE_203 = 62;
    public static final int ATTR_VALUE_204 = 37;
    public static final int ATTR_VALUE_205 = 12;
    public static final int ATTR_VALUE_206 = 5;
    public static final int ATTR_VALUE_207 = 84;
    public static final int ATTR_VALUE_208 = 6;
    public static final int ATTR_VALUE_209 = 27;
    public static final int ATTR_VALUE_21 = 80;
    /**
     * 109 is the largest value of any index constant and the last position of ATTR_IDS_1, where it
     * selects 2130969445. In ATTR_IDS_3, which has extra ids in earlier positions, position 109
     * selects 2130969217 instead.
     */
    public static final int ATTR_VALUE_210 = 109;
    public static final int ATTR_VALUE_211 = 5;
    public static final int ATTR_VALUE_212 = 85;
    public static final int ATTR_VALUE_213 = 10;
    public static final int ATTR_VALUE_214 = 2;
    public static final int ATTR_VALUE_215 = 13;
    public static final int ATTR_VALUE_216 = 19;
    public static final int ATTR_VALUE_217 = 6;
    public static final int ATTR_VALUE_218 = 60;
    public static final int ATTR_VALUE_219 = 5;
    public static final int ATTR_VALUE_22 = 9;
    public static final int ATTR_VALUE_220 = 5;
    public static final int ATTR_VALUE_221 = 0;
    public static final int ATTR_VALUE_222 = 8;
    public static final int ATTR_VALUE_223 = 3;
    public static final int ATTR_VALUE_224 = 0;
    public static final int ATTR_VALUE_225 = 20;
    public static final int ATTR_VALUE_226 = 6;
    public static final int ATTR_VALUE_227 = 28;
    public static final int ATTR_VALUE_228 = 2;
    public static final int ATTR_VALUE_229 = 49;
    public static final int ATTR_VALUE_23 = 2;
    public static final int ATTR_VALUE_230 = 72;
    public static final int ATTR_VALUE_231 = 63;
    public static final int ATTR_VALUE_232 = 13;
    public static final int ATTR_VALUE_233 = 58;
    public static final int ATTR_VALUE_234 = 40;
    public static final int ATTR_VALUE_235 = 38;
    public static final int ATTR_VALUE_236 = 62;
    public static final int ATTR_VALUE_237 = 8;
    public static final int ATTR_VALUE_238 = 2;
    public static final int ATTR_VALUE_239 = 7;
    public static final int ATTR_VALUE_24 = 2;
    public static final int ATTR_VALUE_240 = 9;
    public static final int ATTR_VALUE_241 = 1;
    public static final int ATTR_VALUE_242 = 96;
    public static final int ATTR_VALUE_243 = 5;
    public static final int ATTR_VALUE_244 = 24;
    public static final int ATTR_VALUE_245 = 19;
    public static final int ATTR_VALUE_246 = 18;
    public static final int ATTR_VALUE_247 = 20;
    public static final int ATTR_VALUE_248 = 62;
    public static final int ATTR_VALUE_249 = 10;
    public static final int ATTR_VALUE_25 = 0;
    public static final int ATTR_VALUE_250 = 58;
    public static final int ATTR_VALUE_251 = 55;
    public static final int ATTR_VALUE_252 = 17;
    public static final int ATTR_VALUE_253 = 77;
    public static final int ATTR_VALUE_254 = 26;
    public static final int ATTR_VALUE_255 = 18;
    public static final int ATTR_VALUE_256 = 79;
    public static final int ATTR_VALUE_257 = 87;
    public static final int ATTR_VALUE_258 = 4;
    public static final int ATTR_VALUE_259 = 76;
    public static final int ATTR_VALUE_26 = 77;
    public static final int ATTR_VALUE_260 = 61;
    public static final int ATTR_VALUE_261 = 1;
    public static final int ATTR_VALUE_262 = 64;
    public static final int ATTR_VALUE_263 = 54;
    public static final int ATTR_VALUE_264 = 18;
    public static final int ATTR_VALUE_265 = 2;
    public static final int ATTR_VALUE_266 = 15;
    public static final int ATTR_VALUE_267 = 5;
    public static final int ATTR_VALUE_268 = 99;
    public static final int ATTR_VALUE_269 = 12;
    public static final int ATTR_VALUE_27 = 0;
    public static final int ATTR_VALUE_270 = 36;
    public static final int ATTR_VALUE_271 = 4;
    public static final int ATTR_VALUE_272 = 61;
    public static final int ATTR_VALUE_273 = 1;
    public static final int ATTR_VALUE_274 = 3;
    public static final int ATTR_VALUE_275 = 14;
    public static final int ATTR_VALUE_276 = 8;
    public static final int ATTR_VALUE_277 = 21;
    public static final int ATTR_VALUE_278 = 67;
    public static final int ATTR_VALUE_279 = 88;
    public static final int ATTR_VALUE_28 = 12;
    public static final int ATTR_VALUE_280 = 73;
    public static final int ATTR_VALUE_281 = 71;
    public static final int ATTR_VALUE_282 = 39;
    public static final int ATTR_VALUE_283 = 88;
    public static final int ATTR_VALUE_284 = 1;
    public static final int ATTR_VALUE_285 = 9;
    public static final int ATTR_VALUE_286 = 1;
    public static final int ATTR_VALUE_287 = 79;
    public static final int ATTR_VALUE_288 = 8;
    public static final int ATTR_VALUE_289 = 10;
    public static final int ATTR_VALUE_29 = 17;
    public static final int ATTR_VALUE_290 = 15;
    public static final int ATTR_VALUE_291 = 56;
    public static final int ATTR_VALUE_292 = 10;
    public static final int ATTR_VALUE_293 = 4;
    public static final int ATTR_VALUE_294 = 16;
    public static final int ATTR_VALUE_295 = 59;
    public static final int ATTR_VALUE_296 = 29;
    public static final int ATTR_VALUE_297 = 8;
    public static final int ATTR_VALUE_298 = 55;
    public static final int ATTR_VALUE_299 = 3;
    public static final int ATTR_VALUE_3 = 4;
    public static final int ATTR_VALUE_30 = 57;
    public static final int ATTR_VALUE_300 = 93;
    public static final int ATTR_VALUE_301 = 69;
    public static final int ATTR_VALUE_302 = 12;
    public static final int ATTR_VALUE_303 = 17;
    public static final int ATTR_VALUE_304 = 68;
    public static final int ATTR_VALUE_305 = 20;
    public static final int ATTR_VALUE_306 = 11;
    public static final int ATTR_VALUE_307 = 2;
    public static final int ATTR_VALUE_308 = 3;
    public static final int ATTR_VALUE_309 = 6;
    public static final int ATTR_VALUE_31 = 22;
    public static final int ATTR_VALUE_310 = 74;
    public static final int ATTR_VALUE_311 = 2;
    public static final int ATTR_VALUE_312 = 28;
    public static final int ATTR_VALUE_313 = 8;
    public static final int ATTR_VALUE_314 = 15;
    public static final int ATTR_VALUE_315 = 1;
    public static final int ATTR_VALUE_316 = 98;
    public static final int ATTR_VALUE_317 = 85;
    public static final int ATTR_VALUE_318 = 87;
    public static final int ATTR_VALUE_319 = 65;
    public static final int ATTR_VALUE_32 = 50;
    public static final int ATTR_VALUE_320 = 4;
    public static final int ATTR_VALUE_321 = 27;
    public static final int ATTR_VALUE_322 = 46;
    public static final int ATTR_VALUE_323 = 6;
    public static final int ATTR_VALUE_324 = 3;
    public static final int ATTR_VALUE_325 = 61;
    public static final int ATTR_VALUE_326 = 0;
    public static final int ATTR_VALUE_327 = 4;
    public static final int ATTR_VALUE_328 = 68;
    public static final int ATTR_VALUE_329 = 7;
    public static final int ATTR_VALUE_33 = 48;
    public static final int ATTR_VALUE_330 = 34;
    public static final int ATTR_VALUE_331 = 95;
    public static final int ATTR_VALUE_332 = 1;
    public static final int ATTR_VALUE_333 = 6;
    public static final int ATTR_VALUE_334 = 4;
    public static final int ATTR_VALUE_335 = 0;
    public static final int ATTR_VALUE_336 = 82;
    public static final int ATTR_VALUE_337 = 100;
    public static final int ATTR_VALUE_338 = 40;
    public static final int ATTR_VALUE_339 = 7;
    public static final int ATTR_VALUE_34 = 10;
    public static final int ATTR_VALUE_340 = 7;
    public static final int ATTR_VALUE_341 = 3;
    public static final int ATTR_VALUE_342 = 4;
    public static final int ATTR_VALUE_343 = 21;
    public static final int ATTR_VALUE_344 = 63;
    public static final int ATTR_VALUE_345 = 3;
    public static final int ATTR_VALUE_346 = 6;
    public static final int ATTR_VALUE_347 = 56;
    public static final int ATTR_VALUE_348 = 9;
    public static final int ATTR_VALUE_349 = 70;
    public static final int ATTR_VALUE_35 = 22;
    public static final int ATTR_VALUE_350 = 26;
    public static final int ATTR_VALUE_351 = 64;
    public static final int ATTR_VALUE_352 = 28;
    public static final int ATTR_VALUE_353 = 1;
    public static final int ATTR_VALUE_354 = 7;
    public static final int ATTR_VALUE_355 = 102;
    public static final int ATTR_VALUE_356 = 67;
    public static final int ATTR_VALUE_357 = 1;
    public static final int ATTR_VALUE_358 = 3;
    public static final int ATTR_VALUE_359 = 19;
    public static final int ATTR_VALUE_36 = 42;
    public static final int ATTR_VALUE_360 = 3;
    public static final int ATTR_VALUE_361 = 18;
    public static final int ATTR_VALUE_362 = 1;
    public static final int ATTR_VALUE_363 = 7;
    public static final int ATTR_VALUE_364 = 21;
    public static final int ATTR_VALUE_365 = 54;
    public static final int ATTR_VALUE_366 = 9;
    public static final int ATTR_VALUE_367 = 4;
    public static final int ATTR_VALUE_368 = 0;
    public static final int ATTR_VALUE_369 = 45;
    public static final int ATTR_VALUE_37 = 0;
    public static final int ATTR_VALUE_370 = 53;
    public static final int ATTR_VALUE_38 = 24;
    public static final int ATTR_VALUE_39 = 81;
    /**
     * 70 is past the last position of ATTR_IDS_10 (67), so of the arrays here it fits only
     * ATTR_IDS_1, ATTR_IDS_2 and ATTR_IDS_3.
     */
    public static final int ATTR_VALUE_4 = 70;
    public static final int ATTR_VALUE_40 = 1;
    public static final int ATTR_VALUE_41 = 4;
    public static final int ATTR_VALUE_42 = 17;
    public static final int ATTR_VALUE_43 = 53;
    public static final int ATTR_VALUE_44 = 20;
    public static final int ATTR_VALUE_45 = 6;
    public static final int ATTR_VALUE_46 = 101;
    public static final int ATTR_VALUE_47 = 19;
    public static final int ATTR_VALUE_48 = 83;
    public static final int ATTR_VALUE_49 = 4;
    public static final int ATTR_VALUE_5 = 74;
    public static final int ATTR_VALUE_50 = 51;
    public static final int ATTR_VALUE_51 = 3;
    public static final int ATTR_VALUE_52 = 86;
    public static final int ATTR_VALUE_53 = 13;
    public static final int ATTR_VALUE_54 = 7;
    public static final int ATTR_VALUE_55 = 19;
    public static final int ATTR_VALUE_56 = 107;
    public static final int ATTR_VALUE_57 = 63;
    public static final int ATTR_VALUE_58 = 104;
    public static final int ATTR_VALUE_59 = 30;
    public static final int ATTR_VALUE_6 = 43;
    public static final int ATTR_VALUE_60 = 92;
    public static final int ATTR_VALUE_61 = 2;
    public static final int ATTR_VALUE_62 = 16;
    public static final int ATTR_VALUE_63 = 0;
    public static final int ATTR_VALUE_64 = 23;
    public static final int ATTR_VALUE_65 = 90;
    public static final int ATTR_VALUE_66 = 31;
    public static final int ATTR_VALUE_67 = 6;
    public static final int ATTR_VALUE_68 = 84;
    public static final int ATTR_VALUE_69 = 4;
    public static final int ATTR_VALUE_7 = 89;
    public static final int ATTR_VALUE_70 = 52;
    public static final int ATTR_VALUE_71 = 83;
    public static final int ATTR_VALUE_72 = 13;
    public static final int ATTR_VALUE_73 = 82;
    public static final int ATTR_VALUE_74 = 5;
    public static final int ATTR_VALUE_75 = 0;
    public static final int ATTR_VALUE_76 = 3;
    public static final int ATTR_VALUE_77 = 5;
    public static final int ATTR_VALUE_78 = 14;
    public static final int ATTR_VALUE_79 = 11;
    public static final int ATTR_VALUE_8 = 7;
    public static final int ATTR_VALUE_80 = 16;
    public static final int ATTR_VALUE_81 = 34;
    public static final int ATTR_VALUE_82 = 7;
    public static final int ATTR_VALUE_83 = 60;
    public static final int ATTR_VALUE_84 = 43;
    public static final int ATTR_VALUE_85 = 10;
    public static final int ATTR_VALUE_86 = 13;
    public static final int ATTR_VALUE_87 = 57;
    public static final int ATTR_VALUE_88 = 4;
    public static final int ATTR_VALUE_89 = 80;
    public static final int ATTR_VALUE_9 = 51;
    public static final int ATTR_VALUE_90 = 15;
    public static final int ATTR_VALUE_91 = 108;
    public static final int ATTR_VALUE_92 = 6;
    public static final int ATTR_VALUE_93 = 3;
    public static final int ATTR_VALUE_94 = 5;
    public static final int ATTR_VALUE_95 = 60;
    public static final int ATTR_VALUE_96 = 69;
    public static final int ATTR_VALUE_97 = 10;
    public static final int ATTR_VALUE_98 = 44;
    /**
     * 47 fits ATTR_IDS_1, 2, 3 and ATTR_IDS_10 (68 entries) but no other array, since the next
     * longest arrays, ATTR_IDS_6 and ATTR_IDS_8, hold only 20 entries each.
     */
    public static final int ATTR_VALUE_99 = 47;
    /**
     * 110 ascending ids at positions 0 to 109, the exact range of the index constants above. The
     * entries fall into a low band starting at 16842948 and a high band starting at 2130968619,
     * and every low-band entry sorts before the high band. As with every array here, final fixes
     * only the reference: the elements stay writable and are shared by all readers. For reference
     * in the later arrays, position 2 holds 16842972, 13 holds 16843551, 84 holds 2130969059 and
     * 103 holds 2130969166.
     */
    public static final int[] ATTR_IDS_1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968619, 2130968650, 2130968651, 2130968652, 2130968705, 2130968777, 2130968778, 2130968851,
            2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922,
            2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968929, 2130968930, 2130968931,
            2130968932, 2130968933, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033,
            2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041,
            2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049,
            2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057,
            2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065,
            2130969066, 2130969067, 2130969068, 2130969069, 2130969071, 2130969072, 2130969073, 2130969074,
            2130969075, 2130969076, 2130969077, 2130969078, 2130969166, 2130969167, 2130969210, 2130969217,
            2130969432, 2130969434, 2130969445};
    /**
     * 91 ascending ids at positions 0 to 90. It starts with the same 16842948 as ATTR_IDS_1 but
     * then diverges, so later positions do not line up with that array. Its last id, 2130969081,
     * occurs in no other array here.
     */
    public static final int[] ATTR_IDS_2 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972,
            16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968650, 2130968651, 2130968652,
            2130968705, 2130968774, 2130968777, 2130968778, 2130968915, 2130968916, 2130968917, 2130968918,
            2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926,
            2130968927, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130969020, 2130969028,
            2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036,
            2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044,
            2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052,
            2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060,
            2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068,
            2130969069, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077,
            2130969078, 2130969081};
    /**
     * 112 ascending ids: all of ATTR_IDS_1 except its final 2130969445, plus 16843189, 16843190
     * and 2130968835. The first two of these sit at positions 13 and 14, so every later entry is
     * shifted against ATTR_IDS_1. For example, position 13 is 16843189 here but 16843551 there,
     * and 2130969432 moves from position 107 there to 110 here.
     */
    public static final int[] ATTR_IDS_3 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552,
            16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
            16843770, 16843840, 2130968619, 2130968650, 2130968651, 2130968652, 2130968705, 2130968777, 2130968778,
            2130968835, 2130968851, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920,
            2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968929,
            2130968930, 2130968931, 2130968932, 2130968933, 2130969028, 2130969029, 2130969030, 2130969031,
            2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039,
            2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047,
            2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055,
            2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063,
            2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969071, 2130969072,
            2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969166, 2130969167,
            2130969210, 2130969217, 2130969432, 2130969434};
    /**
     * Nine ascending ids, all in the high band, so valid positions are 0 to 8 and any index
     * constant above 8 is out of bounds.
     */
    public static final int[] ATTR_IDS_4 = {2130968626, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821,
            2130968822, 2130968824, 2130968825};
    /**
     * 18 ascending ids at positions 0 to 17. Positions 1 to 11 hold exactly the eleven ids of
     * ATTR_IDS_20, each one position later than in that array. So the same index constant picks
     * neighbouring but different ids in the two arrays.
     */
    public static final int[] ATTR_IDS_5 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840, 2130968816, 2130968946, 2130969166, 2130969168,
            2130969432, 2130969434};
    /**
     * 20 ascending ids. Its first 16 entries match ATTR_IDS_8 position for position, and the two
     * arrays differ only at the tail. This one ends with 2130969449 to 2130969452 and ATTR_IDS_8
     * with 2130969448 to 2130969451, so position 16 gives 2130969449 here and 2130969448 there.
     * Compared with ATTR_IDS_5, it lacks 16843552 and 16843553 and has four extra ids at the end.
     */
    public static final int[] ATTR_IDS_6 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968816, 2130968946, 2130969166, 2130969168, 2130969432, 2130969434,
            2130969449, 2130969450, 2130969451, 2130969452};
    /**
     * 12 ascending ids at positions 0 to 11, all in the high band. It shares 2130968946 and
     * 2130969168 with ATTR_IDS_9 but holds them at positions 2 and 4, where ATTR_IDS_9 holds them
     * at 0 and 1.
     */
    public static final int[] ATTR_IDS_7 = {2130968816, 2130968851, 2130968946, 2130969012, 2130969168, 2130969210,
            2130969212, 2130969213, 2130969214, 2130969215, 2130969282, 2130969432};
    /**
     * 20 ascending ids at positions 0 to 19. Its final four begin with 2130969448, which neither
     * ATTR_IDS_5 nor ATTR_IDS_6 contains, so positions 16 to 19 here are each one id lower than in
     * ATTR_IDS_6.
     */
    public static final int[] ATTR_IDS_8 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968816, 2130968946, 2130969166, 2130969168, 2130969432, 2130969434,
            2130969448, 2130969449, 2130969450, 2130969451};
    /**
     * Ten ids at positions 0 to 9. ATTR_VALUE_100 (9) reaches its last entry, 2130969438, while
     * ATTR_VALUE_124 (10) is already out of bounds.
     */
    public static final int[] ATTR_IDS_9 = {2130968946, 2130969168, 2130969169, 2130969170, 2130969183, 2130969185,
            2130969186, 2130969436, 2130969437, 2130969438};
    /**
     * 68 ascending ids at positions 0 to 67. Within the run from 2130969028 to 2130969078, it
     * skips 2130969059, which ATTR_IDS_1, 2 and 3 all contain, so every entry after that point
     * sits one position earlier than a plain copy of the run would place it.
     */
    public static final int[] ATTR_IDS_10 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843701, 16843702, 2130968650, 2130968651, 2130968652, 2130968705, 2130968777, 2130968778, 2130969028,
            2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036,
            2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044,
            2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052,
            2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969060, 2130969061,
            2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069,
            2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078,
            2130969147, 2130969151, 2130969154, 2130969156};
    /**
     * Six ids at positions 0 to 5, all in the high band, so any index constant above 5 is out of
     * bounds for it.
     */
    public static final int[] ATTR_IDS_11 = {2130968619, 2130968851, 2130969165, 2130969167, 2130969210,
            2130969432};
    /**
     * Two ids, so only positions 0 and 1 exist, and only index constants equal to 0 or 1 fit.
     */
    public static final int[] ATTR_IDS_12 = {2130969184, 2130969187};
    /**
     * Six ids at positions 0 to 5. Its 2130969020 also occurs in ATTR_IDS_2, where it sits at
     * position 39 rather than 2.
     */
    public static final int[] ATTR_IDS_13 = {2130968622, 2130968815, 2130969020, 2130969163, 2130969166,
            2130969275};
    /**
     * This array and the next each hold two ids, so any position other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] ATTR_IDS_14 = {2130968830, 2130969021};
    public static final int[] ATTR_IDS_15 = {2130968737, 2130969352};
    /**
     * 12 ascending ids at positions 0 to 11, and none of them occurs in any other array here.
     */
    public static final int[] ATTR_IDS_16 = {2130968844, 2130968849, 2130968850, 2130969086, 2130969143, 2130969150,
            2130969171, 2130969177, 2130969188, 2130969421, 2130969422, 2130969423};
    /**
     * Five ids, each also found in ATTR_IDS_1 at positions 2, 13, 84, 103 and 109. Here they sit
     * at positions 0 to 4, so a position valid for one of the two arrays does not carry over to
     * the other.
     */
    public static final int[] ATTR_IDS_17 = {16842972, 16843551, 2130969059, 2130969166, 2130969445};
    /**
     * Two ids. Its second, 2130968779, is also the first entry of ATTR_IDS_22, so that id sits at
     * position 1 here and at 0 there.
     */
    public static final int[] ATTR_IDS_18 = {16842960, 2130968779};
    /**
     * A single id, so 0 is the only valid position and every index constant other than 0 is out of
     * bounds.
     */
    public static final int[] ATTR_IDS_19 = {2130968832};
    /**
     * 11 ascending ids at positions 0 to 10, all in the low band. Each sits one position earlier
     * than the same id in ATTR_IDS_5; for example, position 0 here and position 1 there both hold
     * 16843552.
     */
    public static final int[] ATTR_IDS_20 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840};
    /**
     * 11 ids at positions 0 to 10. Its first entry, 16842960, is its only low-band id and is also
     * the first entry of ATTR_IDS_18.
     */
    public static final int[] ATTR_IDS_21 = {16842960, 2130968633, 2130968775, 2130968776, 2130968864, 2130969021,
            2130969164, 2130969210, 2130969294, 2130969431, 2130969433};
    /**
     * Five ids at positions 0 to 4. After 2130968779, the other four run from 2130969242 to
     * 2130969245 without gaps, and none of those four occurs in any other array here.
     */
    public static final int[] ATTR_IDS_22 = {2130968779, 2130969242, 2130969243, 2130969244, 2130969245};
}
