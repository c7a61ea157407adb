/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters. hashString
 * packs the characters into little-endian 32-bit words and appends the 0x80 padding byte and the
 * bit length. It then runs each 16-word block through 64 steps built from roundF, roundG, roundH
 * and roundI, all of which end in rotateAndAdd. addUnsigned does every 32-bit addition, and toHex
 * turns each of the four state words into text. No state is kept between calls apart from the
 * digit table.
 */
package unnamed;

public final class Md5Hasher {
   /**
    * Indexed by a nibble value from 0 to 15 to give its lowercase hex digit.
    */
   private String hexDigits = "0123456789abcdef";

   /**
    * Writes the four bytes lowest first, each as high nibble then low nibble, so 0x01020304 gives
    * 04030201, the byte order MD5 output uses.
    */
   private String toHex(int value) {
      String result = "";

      for (int byteIndex = 0; byteIndex <= 3; byteIndex++) {
         result = new StringBuffer(String.valueOf(result))
            .append(this.hexDigits.charAt(value >> (byteIndex << 3) + 4 & 15))
            .append(this.hexDigits.charAt(value >> (byteIndex << 3) & 15))
            .toString();
      }

      return result;
   }

   private static int addUnsigned(int x, int y) {
      // Adds the low 31 bits of each operand, then XORs both sign bits into bit 31 of the sum. The
      // carry out of bit 31 is lost, so the result equals ordinary 32-bit wrapping addition; for
      // example, 0x80000000 plus 0x80000000 gives 0.
      return (x & 2147483647) + (y & 2147483647) ^ x & -2147483648 ^ y & -2147483648;
   }

   private int rotateAndAdd(int f, int a, int b, int x, int s, int t) {
      // One MD5 step: sums a, the round function value f, the message word x and the constant t,
      // rotates the sum left by s bits, then adds b. Every s passed in lies between 4 and 23, so
      // neither shift is by 0 or 32.
      int sum = addUnsigned(addUnsigned(a, f), addUnsigned(x, t));
      int shift = s;
      return addUnsigned(sum << shift | sum >>> 32 - shift, b);
   }

   private int roundF(int a, int b, int c, int d, int x, int s, int t) {
	  // Takes the bits of c where b is 1 and the bits of d where b is 0.
	  return this.rotateAndAdd(b & c | ~b & d, a, b, x, s, t);
   }

   private int roundG(int a, int b, int c, int d, int x, int s, int t) {
	  // Takes the bits of b where d is 1 and the bits of c where d is 0.
	  return this.rotateAndAdd(b & d | c & ~d, a, b, x, s, t);
   }

   private int roundH(int a, int b, int c, int d, int x, int s, int t) {
	  // Bitwise parity of the three words.
	  return this.rotateAndAdd(b ^ c ^ d, a, b, x, s, t);
   }

   private int roundI(int a, int b, int c, int d, int x, int s, int t) {
	  return this.rotateAndAdd(c ^ (b | ~d), a, b, x, s, t);
   }

   public final String hashString(String input) {
      String text = input;
      int blockCount;
      // Allocates enough 64-byte blocks for the text, the 0x80 byte and the 8-byte length. For
      // example, 55 characters give (63 >> 6) + 1 = 1 block, while 56 give (64 >> 6) + 1 = 2
      // blocks. Each block is 16 words.
      int[] words = new int[(blockCount = (input.length() + 8 >> 6) + 1) << 4];
      int pad = 0;

      int stateA;
      for (int zeroIndex = 0; zeroIndex < blockCount << 4; ++zeroIndex) {
         words[zeroIndex] = 0;
      }

      int padIndex;
      for (padIndex = 0; padIndex < text.length(); ++padIndex) {
         // Character i goes into word i / 4 at byte i % 4, lowest byte first, so character 5 lands
         // in bits 8 to 15 of words[1].
         words[padIndex >> 2] |= text.charAt(padIndex) << (padIndex % 4 << 3);
      }

      // padIndex now equals the length, so the 0x80 marker goes into the byte right after the last
      // character.
      words[padIndex >> 2] |= 128 << (padIndex % 4 << 3);
      // Stores the bit length in the second-to-last word; for example, 3 characters give 24. The
      // last word, the high half of the length, stays 0.
      words[(blockCount << 4) - 2] = text.length() << 3;
      // The four standard MD5 starting values.
      stateA = 1732584193;
      int stateB = -271733879;
      int stateC = -1732584194;
      int stateD = 271733878;

      for (int base = 0; base < words.length; base += 16) {
         // Saved so the block's result can be added back onto the state at the end.
         int savedA = stateA;
         int savedB = stateB;
         int savedC = stateC;
         int savedD = stateD;
         // Each step's result replaces one register, cycling A, D, C, B: f0 is the new A, f1 the
         // new D, f2 the new C and f3 the new B, and the next step reads them in rotated order.
         // Round 1 uses the words in order 0 to 15.
         int f0 = this.roundF(stateA, stateB, stateC, stateD, words[base], 7, -680876936);
         int f1 = this.roundF(stateD, f0, stateB, stateC, words[base + 1], 12, -389564586);
         int f2 = this.roundF(stateC, f1, f0, stateB, words[base + 2], 17, 606105819);
         int f3 = this.roundF(stateB, f2, f1, f0, words[base + 3], 22, -1044525330);
         int f4 = this.roundF(f0, f3, f2, f1, words[base + 4], 7, -176418897);
         int f5 = this.roundF(f1, f4, f3, f2, words[base + 5], 12, 1200080426);
         int f6 = this.roundF(f2, f5, f4, f3, words[base + 6], 17, -1473231341);
         int f7 = this.roundF(f3, f6, f5, f4, words[base + 7], 22, -45705983);
         int f8 = this.roundF(f4, f7, f6, f5, words[base + 8], 7, 1770035416);
         int f9 = this.roundF(f5, f8, f7, f6, words[base + 9], 12, -1958414417);
         int f10 = this.roundF(f6, f9, f8, f7, words[base + 10], 17, -42063);
         int f11 = this.roundF(f7, f10, f9, f8, words[base + 11], 22, -1990404162);
         int f12 = this.roundF(f8, f11, f10, f9, words[base + 12], 7, 1804603682);
         int f13 = this.roundF(f9, f12, f11, f10, words[base + 13], 12, -40341101);
         int f14 = this.roundF(f10, f13, f12, f11, words[base + 14], 17, -1502002290);
         int f15 = this.roundF(f11, f14, f13, f12, words[base + 15], 22, 1236535329);
         // Round 2 starts at word 1 and steps by 5 modulo 16.
         int g0 = this.roundG(f12, f15, f14, f13, words[base + 1], 5, -165796510);
         int g1 = this.roundG(f13, g0, f15, f14, words[base + 6], 9, -1069501632);
         int g2 = this.roundG(f14, g1, g0, f15, words[base + 11], 14, 643717713);
         int g3 = this.roundG(f15, g2, g1, g0, words[base], 20, -373897302);
         int g4 = this.roundG(g0, g3, g2, g1, words[base + 5], 5, -701558691);
         int g5 = this.roundG(g1, g4, g3, g2, words[base + 10], 9, 38016083);
         int g6 = this.roundG(g2, g5, g4, g3, words[base + 15], 14, -660478335);
         int g7 = this.roundG(g3, g6, g5, g4, words[base + 4], 20, -405537848);
         int g8 = this.roundG(g4, g7, g6, g5, words[base + 9], 5, 568446438);
         int g9 = this.roundG(g5, g8, g7, g6, words[base + 14], 9, -1019803690);
         int g10 = this.roundG(g6, g9, g8, g7, words[base + 3], 14, -187363961);
         int g11 = this.roundG(g7, g10, g9, g8, words[base + 8], 20, 1163531501);
         int g12 = this.roundG(g8, g11, g10, g9, words[base + 13], 5, -1444681467);
         int g13 = this.roundG(g9, g12, g11, g10, words[base + 2], 9, -51403784);
         int g14 = this.roundG(g10, g13, g12, g11, words[base + 7], 14, 1735328473);
         int g15 = this.roundG(g11, g14, g13, g12, words[base + 12], 20, -1926607734);
         // Round 3 starts at word 5 and steps by 3 modulo 16.
         int h0 = this.roundH(g12, g15, g14, g13, words[base + 5], 4, -378558);
         int h1 = this.roundH(g13, h0, g15, g14, words[base + 8], 11, -2022574463);
         int h2 = this.roundH(g14, h1, h0, g15, words[base + 11], 16, 1839030562);
         int h3 = this.roundH(g15, h2, h1, h0, words[base + 14], 23, -35309556);
         int h4 = this.roundH(h0, h3, h2, h1, words[base + 1], 4, -1530992060);
         int h5 = this.roundH(h1, h4, h3, h2, words[base + 4], 11, 1272893353);
         int h6 = this.roundH(h2, h5, h4, h3, words[base + 7], 16, -155497632);
         int h7 = this.roundH(h3, h6, h5, h4, words[base + 10], 23, -1094730640);
         int h8 = this.roundH(h4, h7, h6, h5, words[base + 13], 4, 681279174);
         int h9 = this.roundH(h5, h8, h7, h6, words[base], 11, -358537222);
         int h10 = this.roundH(h6, h9, h8, h7, words[base + 3], 16, -722521979);
         int h11 = this.roundH(h7, h10, h9, h8, words[base + 6], 23, 76029189);
         int h12 = this.roundH(h8, h11, h10, h9, words[base + 9], 4, -640364487);
         int h13 = this.roundH(h9, h12, h11, h10, words[base + 12], 11, -421815835);
         int h14 = this.roundH(h10, h13, h12, h11, words[base + 15], 16, 530742520);
         int h15 = this.roundH(h11, h14, h13, h12, words[base + 2], 23, -995338651);
         // Round 4 starts at word 0 and steps by 7 modulo 16.
         int k0 = this.roundI(h12, h15, h14, h13, words[base], 6, -198630844);
         int k1 = this.roundI(h13, k0, h15, h14, words[base + 7], 10, 1126891415);
         int k2 = this.roundI(h14, k1, k0, h15, words[base + 14], 15, -1416354905);
         int k3 = this.roundI(h15, k2, k1, k0, words[base + 5], 21, -57434055);
         int k4 = this.roundI(k0, k3, k2, k1, words[base + 12], 6, 1700485571);
         int k5 = this.roundI(k1, k4, k3, k2, words[base + 3], 10, -1894986606);
         int k6 = this.roundI(k2, k5, k4, k3, words[base + 10], 15, -1051523);
         int k7 = this.roundI(k3, k6, k5, k4, words[base + 1], 21, -2054922799);
         int k8 = this.roundI(k4, k7, k6, k5, words[base + 8], 6, 1873313359);
         int k9 = this.roundI(k5, k8, k7, k6, words[base + 15], 10, -30611744);
         int k10 = this.roundI(k6, k9, k8, k7, words[base + 6], 15, -1560198380);
         int k11 = this.roundI(k7, k10, k9, k8, words[base + 13], 21, 1309151649);
         int k12 = this.roundI(k8, k11, k10, k9, words[base + 4], 6, -145523070);
         int k13 = this.roundI(k9, k12, k11, k10, words[base + 11], 10, -1120210379);
         int k14 = this.roundI(k10, k13, k12, k11, words[base + 2], 15, 718787259);
         int k15 = this.roundI(k11, k14, k13, k12, words[base + 9], 21, -343485551);
         // After 64 steps the last writes to A, D, C and B are k12, k13, k14 and k15, which are
         // added to the saved values.
         stateA = addUnsigned(k12, savedA);
         stateB = addUnsigned(k15, savedB);
         stateC = addUnsigned(k14, savedC);
         stateD = addUnsigned(k13, savedD);
      }

      // The digest text is A, B, C and D in that order, 8 hex characters each, 32 in total.
      return new StringBuffer(String.valueOf(this.toHex(stateA)))
         .append(this.toHex(stateB))
         .append(this.toHex(stateC))
         .append(this.toHex(stateD))
         .toString();
   }
}
