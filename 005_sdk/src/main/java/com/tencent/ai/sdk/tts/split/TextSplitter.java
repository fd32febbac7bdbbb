/*
 * Breaks text into short clauses, apparently for speech synthesis, and measures clause length in
 * weighted units rather than characters. split drives three passes in a fixed order: full-width
 * characters are first mapped to ASCII by toHalfWidth, then the text is cut at strong marks, then
 * at commas, and then by length. Each pass calls tokenize again on the strings the previous pass
 * produced, then marks clause ends on the fresh segments and rejoins their text. weightedLength,
 * isAbbreviation and isMonthName decide where cuts may fall. All members are static and there are
 * no mutable fields, so calls share no state.
 */
package com.tencent.ai.sdk.tts.split;

import android.util.Log;

import java.util.Vector;

/**
 * Holds only static helpers plus a constant abbreviation table, so there is nothing to create or
 * initialise before calling split.
 */
public class TextSplitter {
    // Segment types: 0 = Chinese, 1 = letters, 3 = digits, 4 = punctuation and other characters
    public static Vector<String> split(String text, int mode) {
        // Builds the result in tempList. At each pass the previous tempList becomes textList, so
        // the output of one pass is the input of the next.
        Log.d("Common", "split: " + text + ',' + mode);
        Vector<String> textList = new Vector<String>();
        // A null or empty input returns an empty Vector, never null, so callers can iterate the
        // result without a check.
        if (text == null || text.length() <= 0) return textList;
        // The limits are in weighted units, not characters: each Chinese character counts 1, and
        // each letter, digit or punctuation segment counts 1. Mode 1 halves both limits to 30 and
        // 20.
        int maxSegLength = 60;
        int minSegLength = 40;
        if (mode == 1)  { // shorter segments
            maxSegLength = 30;
            minSegLength = 20;
        }
        // convert double byte string to single byte string
        String halfWidthText = toHalfWidth(text);
        Log.d("Common", "split: dbc:"  + halfWidthText);
        // split by strong punctuation marks
        Log.d("Common", "split by ?!;？！；。");
        // The list starts with the whole converted text as its only element, so the strong-mark
        // loop below runs exactly once.
        textList.add(halfWidthText);
        Vector<String> tempList = new Vector<String>();
        for (int i = 0; i < textList.size(); i++){
            String sentence = textList.elementAt(i);
            // Each character of the sentence becomes part of a typed Segment. A single space after
            // a segment is folded into it and flagged as spaced, which the period rule below
            // depends on.
            Vector<Segment> segList = tokenize(sentence, mode);
            // try to set end of segment at strong marks(e.g. . ? !)
            for (int j = 0; j < segList.size(); j++) {
                Segment seg = segList.elementAt(j);
                Segment prev = null;
                if (j > 0) prev = segList.elementAt(j-1);
                // The last segment is always marked as an end, so the joining loop never leaves
                // text behind in its buffer.
                if (j == segList.size()-1) {
                    seg.setEnd(true);
                } else if (seg.getType() == 4 && seg.getText().length() > 0) {
                    String strongMarks = new String("?!;？！；。");
                    char c1 = seg.getText().charAt(0);
                    if (strongMarks.indexOf(c1) != -1) {
                        seg.setEnd(true);
                    } else if (c1 == '.') {
                        // A period only ends a sentence when a space follows it. So "3.5" is never
                        // cut, while "left. She" is cut because "left." starts lowercase and is
                        // not an abbreviation. "Dr. Smith" stays whole because
                        // isAbbreviation("Dr.") is true.
                        if (seg.isSpaced()) {
                            if (prev == null) seg.setEnd(true);
                            else if (prev.getType() != 1)  seg.setEnd(true);
                            else if (prev.isSpaced()) seg.setEnd(true);
                            else if (!isAbbreviation(prev.getText()+'.')) {
                                // This is reached only for an unspaced letter run before ". ".
                                // isAbbreviation accepts any capitalised word of up to 8 letters,
                                // so "Paris. Then" is not cut here.
                                seg.setEnd(true);
                            }
                        }
                    }
                }
            }
            // text segments in the same sentence making up a clause
            StringBuffer clause = new StringBuffer("");
            // Concatenates segment texts in order and closes a clause after each end-marked
            // segment, so joining the clauses reproduces the sentence exactly.
            for (int k = 0; k < segList.size(); k++) {
                Segment seg = segList.elementAt(k);
                clause.append(seg.getText());
                if (seg.isEnd()) {
                    tempList.add(clause.toString());
                    clause = new StringBuffer("");
                }
            }
        }
        //split by weak punctuation marks
        catchByWeak:
        {
            Log.d("Common", "split by ,，");
            // Re-tokenizing each clause creates new segments, so end flags set in the strong-mark
            // pass do not carry over into this pass.
            textList = tempList;
            tempList = new Vector<String>();
            for (int i = 0; i < textList.size(); i++){
                String sentence = textList.elementAt(i);
                Vector<Segment> segList = tokenize(sentence, mode);
                // Clauses whose weighted length is at most minSegLength are kept whole. For
                // example, a weight of exactly 40 in mode 0 is never cut at commas.
                if (weightedLength(segList) <= minSegLength) {
                    tempList.add(sentence);
                    continue;
                } else {
                    // try to set end of segment at weak marks(e.g. , ，)
                    for (int j = 0; j < segList.size(); j++) {
                        Segment seg = segList.elementAt(j);
                        Segment prev = null;
                        Segment next = null;
                        if (j > 0) prev = segList.elementAt(j-1);
                        if (j < segList.size()-1) next = segList.elementAt(j+1);
                        if (j == segList.size()-1) {
                            seg.setEnd(true);
                        } else if (seg.getType() == 4 && seg.getText().length() > 0) {
                            char c1 = seg.getText().charAt(0);
                            char c2 = ',';
                            // A full-width comma between two digit segments is not treated as a
                            // break, which keeps groups like "1，000" together.
                            if (c1 == '，') {
                                if (prev == null || prev.getType() != 3
                                        || next == null || next.getType() != 3) {
                                    seg.setEnd(true);
                                }
                            } else if (c1 == c2) {
                                // The ASCII comma follows the same digit rule as above. It also
                                // has a second exception: a comma followed by a space that sits
                                // between an unspaced month name and a number.
                                if (prev == null || prev.getType() != 3
                                        || next == null || next.getType() != 3) {
                                    // For example, in "May, 5" the segments are "May", ", " and
                                    // "5". The comma is spaced, the previous segment is an
                                    // unspaced letter run that isMonthName accepts, and the next
                                    // segment is digits, so no end is marked.
                                    if (seg.isSpaced() && prev != null &&  prev.getType() == 1 && !prev.isSpaced()
                                            && next != null &&  next.getType() == 3
                                            && isMonthName(prev.getText())) {
                                        // keep a month name and the following number together
                                    } else {
                                        // Every other comma closes a clause here, unless it sits
                                        // between digits.
                                        seg.setEnd(true);
                                    }
                                }
                            }
                        }
                    }
                    // Rebuilds clauses exactly as in the strong-mark pass. Sentences that were not
                    // split were already added unchanged above.
                    StringBuffer clause = new StringBuffer("");
                    for (int k = 0; k < segList.size(); k++) {
                        Segment seg = segList.elementAt(k);
                        clause.append(seg.getText());
                        if (seg.isEnd()) {
                            tempList.add(clause.toString());
                            clause = new StringBuffer("");
                        }
                    }
                }
            }
        }
        catchByLength:
        {
            Log.d("Common", "split by length");
            // This pass is the last one, and its output goes straight to the trailing cleanup
            // below.
            textList = tempList;
            tempList = new Vector<String>();
            for (int i = 0; i < textList.size(); i++){
                String sentence = textList.elementAt(i);
                Vector<Segment> segList = tokenize(sentence, mode);
                int length = weightedLength(segList);
                // Clauses shorter than maxSegLength pass through unchanged. A weight of exactly 60
                // in mode 0 still gets split.
                if (length < maxSegLength) { // insert into list
                    tempList.add(sentence);
                    continue;
                } else { // split sentence
                    // The target is half the length, capped at maxSegLength. A weight of 90 in
                    // mode 0 gives chunks of about 45, while a weight of 150 gives 75, which is
                    // capped to 60.
                    int optimumLength = length/2;
                    if (optimumLength > maxSegLength) optimumLength = maxSegLength;
                    StringBuffer clause = new StringBuffer("");
                    int curLength = 0;
                    for (int j = 0; j < segList.size(); j++) {
                        Segment seg = segList.elementAt(j);
                        clause.append(seg.getText());
                        // The count mirrors weightedLength: a Chinese segment adds its character
                        // count, and any other segment adds 1.
                        if (seg.getType() == 0) {
                            curLength += seg.getText().length();
                        } else curLength++;
                        // Cuts fall only between segments, never inside one. For example, a single
                        // Chinese run of 100 characters with no punctuation stays one clause,
                        // because its first segment already reaches the target. A chunk can
                        // therefore exceed the target.
                        if (curLength >= optimumLength || j == segList.size()-1) {
                            tempList.add(clause.toString());
                            clause = new StringBuffer("");
                            curLength = 0;
                        }
                    }
                }
            }
        }
        // remove trailing clauses that do not contain any word characters
        while (tempList.size() > 0) {
            // Stops at the first clause from the end that has a letter, digit or CJK character.
            // For input "!!!" every clause is removed, and the result is empty.
            if (containsWordChar(tempList.lastElement())) break;
            else tempList.removeElement(tempList.lastElement());
        }
        return tempList;
    }
    /**
     * An empty string returns false. Otherwise the method returns true at the first character in
     * U+4E00 to U+9FA5, or at the first letter or digit as judged by Character.isLetterOrDigit.
     */
    public static boolean containsWordChar(String str) {
        if (str.length() <= 0) return false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ('\u4e00' <= c && c <= '\u9fa5') { // a Chinese character
                return true;
            } else if (Character.isLetterOrDigit(c)) { // is a alphbet or digit
                return true;
            }
        }
        return false;
    }
    /**
     * Works on a char array copy and returns a new String, leaving the input untouched.
     */
    private static String toHalfWidth(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space becomes an ASCII space, so it takes part in the single-space
            // merge in tokenize.
            if (c[i] == '\u3000') { // ideographic space
                c[i] = ' ';
            } else if (c[i] > '\uff00' && c[i] < '\uFF5F') { // full-width ASCII variants
                // Full-width forms from U+FF01 to U+FF5E sit exactly 65248 (0xFEE0) above ASCII.
                // For example, U+FF21 'Ａ' becomes U+0041 'A', and U+FF0C '，' becomes ','.
                c[i] = (char)(c[i] - 65248);

            }
        }
        return new String(c);
    }
    /**
     * Works in two phases. The first groups consecutive characters of the same class into
     * segments, keeping each punctuation character apart. The second folds single-space segments
     * into the segment before them.
     */
    private static Vector<Segment> tokenize(String source, int mode) {
        Vector<Segment> tokenList = new Vector<Segment>();
        int tokenType;
        // Listed marks are type 4, and so is any character that is not CJK, a digit or a letter.
        // Spaces and symbols therefore also become type 4 segments.
        String strongMarks = new String("!?.,;！？。；，");
        Segment segment = null;
        for(int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // The mark check runs before the letter and digit checks, so a listed mark is always
            // type 4.
            if (strongMarks.indexOf(c) != -1) {
                tokenType = 4; // punctuation
            } else if ('\u4e00' <= c && c <= '\u9fa5') {
                tokenType = 0; // Chinese
            } else if (Character.isDigit(c)) {
                tokenType = 3; // digit
            } else if (Character.isLetter(c)) {
                tokenType = 1; // letter
            } else tokenType = 4; // other
            if (segment == null) segment = new Segment();
            // On a class change, the previous segment is stored only if it has text, and the new
            // character starts a fresh segment.
            if (segment.getType() != tokenType) { // end a segment and start a new
                if (segment.getText().length() > 0) tokenList.add(segment);
                segment = new Segment();
                segment.setType(tokenType);
                segment.append(c);
            } else { // append to current segment, punctuation always stands alone
                // Letters, digits and CJK characters extend the current run. Type 4 characters
                // never extend one: the current segment is stored, the character is stored as its
                // own segment, and the current segment is cleared.
                if (tokenType != 4) {
                    segment.append(c);
                } else {
                    if (segment.getText().length() > 0) tokenList.add(segment);
                    segment = new Segment();
                    segment.setType(tokenType);
                    segment.append(c);
                    tokenList.add(segment);
                    segment = null;
                }
            }

            // The last character flushes whatever segment is still open. If the current segment
            // was already stored and cleared by the punctuation branch, it is skipped because the
            // reference is null.
            if (i == source.length() - 1 && segment != null && segment.getText().length() > 0) {
                tokenList.add(segment);
            }
        }
        // merge single white spaces with previous token
        int index = 0;
        // The index does not move after a merge, so a run of spaces collapses into the previous
        // segment one space at a time. For example, "a  b" yields "a  " (spaced) and "b". A
        // leading space has no previous segment and stays on its own.
        while  (index < tokenList.size() - 1) {
            Segment seg1 = tokenList.elementAt(index);
            Segment seg2 = tokenList.elementAt(index+1);
            // Mode is applied here, so it reaches only lists of two or more segments.
            seg1.setMode(mode);
            seg2.setMode(mode);
            if (seg2.getText().length() == 1 && seg2.getText().charAt(0) == ' ') { //single whitespace
                seg1.append(seg2.getText().charAt(0));
                seg1.setSpaced(true);
                tokenList.removeElementAt(index+1);
            } else index++;
        }
        return tokenList;
    }
    /**
     * Example: "你好, world" tokenizes to "你好" (weight 2), ", " (weight 1) and "world" (weight 1),
     * giving a total of 4.
     */
    private static int weightedLength(Vector<Segment> tokenList) {
        int length = 0;
        for (int i = 0; i < tokenList.size(); i++) {
            Segment seg = tokenList.elementAt(i);
            if (seg.getType() == 0) {
                length += seg.getText().length();
            } else if (seg.getType() == 1 ||
                    seg.getType() == 3 ||
                    seg.getType() == 4) {
                length++;
            }
        }
        return length;
    }
    /**
     * Called with a letter run plus '.'. The checks run in order: all uppercase, then a
     * capitalised word of up to 8 letters with no inner capitals, then the table.
     */
    private static boolean isAbbreviation(String word) {
        if (word == null || word.length() <= 0) return false;
        String tmpWord = "";
        tmpWord += word;
        tmpWord = tmpWord.trim();
        // Words without a final dot are rejected before any case test.
        if (!tmpWord.endsWith(".")) return false;
        // remove all dots
        tmpWord = tmpWord.replace(".","");
        // check if is abbrev of uppercase
        boolean isAllUpper = true;
        // Checks whether every remaining character is uppercase. If removing the dots leaves
        // nothing, the flag stays true.
        for (int i = 0; i < tmpWord.length(); i++) {
            if (!Character.isUpperCase(tmpWord.charAt(i))) {
                isAllUpper = false;
                break;
            }
        }
        // For example, "US." becomes "US", which is all uppercase, so it counts as an
        // abbreviation.
        if (isAllUpper) return true;
        // check if the first letter is uppercase, and others lower case
        if (!Character.isUpperCase(tmpWord.charAt(0))) return false;
        // Capitalised words longer than 8 letters after dot removal are rejected before the
        // inner-case check and the table.
        if (tmpWord.length() > 8) return false;
        // check the inner case
        boolean isCaseNormal = true;
        // The scan skips both the first and the last character. So "Mr." has nothing to check and
        // returns true, and "TeX." would also pass, since its only capital besides the first
        // letter is the last one.
        for (int i = 1; i < tmpWord.length()-1; i++) {
            if (Character.isUpperCase(tmpWord.charAt(i))) {
                isCaseNormal = false;
                break;
            }
        }
        if (isCaseNormal) return true;
        // check if containe in the abbreviation table
        tmpWord = tmpWord + ".";
        // Reached only when the word starts with an uppercase letter, has at most 8 letters, and
        // has an inner capital. The dot is appended again because table entries end with one.
        for (String abbrev: abbreviations) {
            if (tmpWord.equals(abbrev)) return true;
        }
        return false;
    }
    /**
     * Matched with exact, case-sensitive equals against the word with its trailing dot. Repeated
     * entries do not change the result.
     */
    private static String[] abbreviations = {"abbrev.","Abbrev.","Abd.","Aberd.","Aberdeensh.","Abol.",
            "Aborig.","Abp.","Abr.","Abridg.","Abridgem.","absol.","Absol.","Abst.","abstr.","Abstr.",
            "Acad.","acc.","Accept.","Accomm.","Accompl.","Accs.","Acct.","Accts.","accus.","Achievem.",
            "A.D.","Add.","Addit.","Addr.","Adm.","Admir.","Admon.","Admonit.","Adv.","Adv.","Adv.","Adv.",
            "Advancem.","advb.","Advert.","Advoc.","advs.","Advt.","Advts.","Aerodynam.","Aeronaut.","Aff.",
            "Affect.","Affect.","Afr.","Agric.","Alch.","Alg.","Alleg.","Allit.","Alm.","Alph.","alt.",
            "Amer.","Anal.","Analyt.","Anat.","Anc.","Anecd.","Ang.","Angl.","Anglo-Ind.","Anim.","Ann.",
            "Anniv.","Annot.","Anon.","Answ.","Ant.","Anthrop.","Anthropol.","Antiq.","Apoc.","Applic.",
            "Apr.","Arab.","Arb.","Arch.","Archaeol.","Archipel.","Archit.","Argt.","Arith.","Arithm.",
            "Arrangem.","art.","Artic.","Artific.","Artill.","Ashm.","Assemb.","Assoc.","Assyriol.",
            "Astr.","Astrol.","Att.","Attrib.","Aug.","Austral.","Auth.","Ayrsh.","Bedford.","Bedfordsh.",
            "bef.","Belg.","Berks.","Berksh.","Berw.","Berwicksh.","betw.","Bibliogr.","Biog.","Bk.",
            "Bks.","Bord.","Bp.","Braz.","Brit.","Bucks.","Build.","Bull.","Bur.","Cal.","Calc.","Calend.",
            "Calif.","Calligr.","Camb.","Cambr.","Campanol.","Canad.","Canterb.","Capt.","Catal.","Catech.",
            "Cath.","cent.","Cent.","Cent.","Ceram.","Cert.","Certif.","Ch.","Chamb.","Char.","Charac.",
            "Chas.","Chesh.","Chr.","Chronol.","Circ.","Class.","Classif.","Climatol.","Clin.","Coll.",
            "Colloq.","Comb.","comb. form","Combs.","Commandm.","Commend.","Commerc.","Commiss.","Comm. Law",
            "Commonw.","Communic.","Comp. Anat.","compar.","Compar.","Compend.","compl.","Compl.","Compos.",
            "Conc.","Conch.","Concl.","Conf.","Conf.","Confid.","Confl.","Confut.","Congr.","Congreg.",
            "Congress.","Conn.","cons.","Consc.","Consecr.","Consid.","Consol.","Contemp.","Contempl.",
            "contempt.","Contend.","Content.","Contin.","Contradict.","Contrib.","Conv.","Convent.","Conversat.",
            "Convoc.","Cornw.","Coron.","Corr.","corresp.","Counc.","Courtsh.","cpd.","Craniol.","Craniom.",
            "Crim.","Crim. Law","Crit.","Crit.","Crt.","Crts.","Cryptogr.","Cumb.","Cumberld.","Cumbld.",
            "Dau.","D.C.","Deb.","Dec.","Declar.","Def.","Deliv.","Demonstr.","Dep.","Depred.","Depredat.",
            "Dept.","Derbysh.","Descr.","Devel.","Devonsh.","Dial.","Dict.","Direct.","Disc.","Discipl.",
            "Discov.","Discrim.","Discuss.","Diss.","Dist.","Distemp.","Distill.","Distrib.","Div.","Div.",
            "Divers.","Dk.","Doc.","Doctr.","Domest.","Durh.","dyslog.","E. Afr.","E. Angl.","E. Anglian",
            "East Ind.","Eccl.","Eccles.","Eccl. Hist.","Eccl. Law","ed.","Ed.","E.D.D.","Edin.","Edinb.",
            "Educ.","Edw.","E.E.T.S.","Egypt.","Egyptol.","E. Ind.","Elem.","Eliz.","Elizab.","ellipt.",
            "Embryol.","Eng.","Engin.","Englishw.","Enq.","Enthus.","Ep.","Epil.","Episc.","Epist.","Epit.",
            "Equip.","erron.","esp.","Ess.","Essent.","Establ.","Ethnol.","etym.","etymol.","Eval.","Evang.",
            "Even.","Evid.","Ex. doc.","Exalt.","Exam.","exc.","Exch.","Exch.","Exec.","Exec.","Exerc.",
            "Exped.","Explan.","Explic.","Explor.","Farew.","Feb.","fem.","Ff.","Fifesh.","fig.","Footpr.",
            "Forfarsh.","Fortif.","Fortn.","Found.","Fratern.","freq.","Friendsh.","Fund.","Furnit.",
            "Gastron.","Gaz.","Gd.","Geo.","Geog.","Geogr.","Geol.","Geom.","Geomorphol.","Ger.","gerund.",
            "Glac.","Glasg.","Glos.","Gloss.","Glouc.","Gloucestersh","Gosp.","Gov.","Govt.","Gr.","Gram.",
            "Gramm.","Gt.","Gynaecol.","Haematol.","Hampsh.","Handbk.","Hants.","Heb.","Hen.","Her.",
            "Herb.","Heref.","Hereford.","Herefordsh.","Hertfordsh.","Hierogl.","hist.","Hist.","Histol.",
            "Hom.","Horol.","Hort.","Hosp.","Househ.","Housek.","Husb.","Hydraul.","Hydrol.","Ichth.",
            "Icthyol.","Ideol.","Idol.","Illustr.","Imag.","imit.","Immunol.","Inaug.","Inclos.","indef.",
            "indic.","indir.","Industr.","Industr. Rel","infin.","infl.","Infl.","Innoc.","Inorg.","Inq.",
            "Inst.","instr.","Instr.","int.","Intell.","Intellect.","Interc.","interj.","Interl.","Internat.",
            "Interpr.","interrog.","intr.","intrans.","Intro.","Introd.","Inv.","Invent.","Invent.",
            "Invertebr.","Invert. Zool","Investig.","Investm.","Invoc.","Ir.","Irel.","iron.","irreg."
        ,"Ital.","Jahrb.","Jam.","Jan.","Jap.","Jas.","Jrnl.","Jrnls.","Jul.","Jun.","Jurisd.","Jurisdict.",
            "Jurispr.","Justif.","Justific.","Kent.","Kgs.","Kingd.","Knowl.","Kpr.","Lab.","Lam.","Lament",
            "Lament.","Lanc.","Lancash.","Lancs.","Lang.","Langs.","Lat.","Ld.","Lds.","Lect.","Leechd.",
            "Leg.","Leicest.","Leicester.","Leicestersh.","Leics.","Let.","Lett.","Lev.","Lex.","Libr.",
            "Limnol.","Lincolnsh.","Lincs.","Ling.","Linn.","lit.","Lit.","Lithogr.","Lithol.","Liturg.",
            "Lond.","Macc.","Mach.","Mag.","Magn.","Mal.","Man.","Managem.","Manch.","Manip.","Manuf.",
            "Mar.","masc.","Mass.","Math.","Matt.","Meas.","Measurem.","Mech.","med.","Med.","Medit.",
            "Mem.","Merc.","Metall.","Metallif.","Metallogr.","Metallogr.","Metamorph.","Metaph.","metaphor.",
            "Meteorol.","Meth.","Metrop.","Mex.","Mich.","Microbiol.","Microsc.","Mil.","Milit.","Min.",
            "Mineral.","Misc.","Miscell.","mispr.","Mod.","Monum.","Morphol.","Mtg.","Mts.","Munic.",
            "Munif.","Munim.","Mus.","Mus.","Myst.","Myth.","Mythol.","N. Afr.","N. Amer.","Narr.","Narrat.",
            "Nat.","Nat. Hist.","Nat. Philos.","Nat. Sci.","Naut.","Nav.","Nav.","Navig.","N. Carolina",
            "N. Dakota","N.E.","N.E.D.","Neighb.","Nerv.","Neurol.","Neurosurg.","New Hampsh.","Newc.",
            "Newspr.","N. Ir.","N. Irel.","No.","nom.","Non-conf.","nonce-wd.","Nonconf.","Norf.",
            "Northamptons","Northants.","Northumb.","Northumbld.","Northumbr.","Norw.","Norweg.","Notts.",
            "Nov.","N.S.W.","N.T.","Nucl.","Num.","Numism.","N.W.","N.Y.","N.Z.","Obad.","Obed.","Obj.",
            "obl.","obs.","Obs.","Observ.","Obstet.","Obstetr.","Obstetr. Med","occas.","Occas.","Occup.",
            "Occurr.","Oceanogr.","Oct.","O.E.D.","Off.","Offic.","Okla.","Ont.","Ophthalm.","Ophthalmol.",
            "Oppress.","Opt.","Orac.","Ord.","Ord.","Org.","Organ. Chem.","Org. Chem.","orig.","Orig.","Orkn.",
            "Ornith.","Orthogr.","O.T.","Outl.","Oxf.","Oxfordsh.","Oxon.","Pa.","Palaeobot.","Palaeogr.",
            "Palaeont.","Palaeontol.","Paraphr.","Parasitol.","Parl.","Parnass.","Peculat.","Penins.",
            "Perf.","perh.","Periodontol.","pers.","Pers.","Pers.","Persec.","personif.","Perthsh.","Pet.",
            "Petrogr.","Petrol.","pf.","Pharm.","Pharmaceut.","Pharmacol.","Philad.","Philem.","Philipp.",
            "Philol.","Philos.","Phoen.","phonet.","Phonol.","Photog.","Photogr.","phr.","Phrenol.",
            "Phys.","Physical Che.","Physical Geo.","Physiogr.","Physiol.","Poet.","Pol.","Pol. Econ.",
            "Polit.","Polytechn.","Pop.","Porc.","Port.","Posth.","Postm.","Pott.","Pract.","Pract.",
            "prec.","pred.","Predict.","Preh.","Prerog.","Pres.","Presb.","Presb.","Preserv.","Prim.",
            "Princ.","Print.","priv.","prob.","Probab.","Probl.","Proc.","Prod.","Prol.","pron.","pron.",
            "pronunc.","Pronunc.","prop.","Prop.","propr.","Pros.","Prov.","Provid.","Provinc.","Provis.",
            "Psych.","Psychoanal.","Psychoanalyt","Psychol.","Psychopathol.","Pt.","Publ.","Purg.",
            "Q. Eliz.","Qld.","Quantum Mech.","Queen’s Benc.","quot.","quots.","Radiol.","R.A.F.","Reas.",
            "Reb.","Rebell.","Rec.","Reclam.","Recoll.","Redempt.","redupl.","Ref.","Ref.","refash.","refl.","Refl.",
            "Refus.","Refut.","Reg.","Regic.","Regist.","Regr.","Rel.","Relig.","Reminisc.","Remonstr.",
            "Renfrewsh.","Rep.","repr.","Reprod.","Rept.","Repub.","Res.","Resid.","Ret.","Retrosp.",
            "Revol.","Rhet.","rhet.","Rhode Isl.","Rich.","R.N.","Rom.","Rom. Antiq.","Ross-sh.",
            "Roxb.","Roy.","Rudim.","Russ.","S. Afr.","Sam.","Sask.","Sat.","Sax.","Sch.","Sci.",
            "Scot.","Scotl.","Script.","Sculpt.","S. Dakota","S.E.","Seismol.","Sel.","Sel. comm.",
            "Select.","Sept.","Ser.","Serm.","Sess.","Settlem.","Sev.","Shakes.","Shaks.","Sheph.",
            "Shetl.","Shropsh.","sing.","Soc.","Sociol.","Som.","Sonn.","Span.","Spec.","Spec.",
            "Specif.","Specim.","Spectrosc.","St.","Staff.","Stafford.","Staffordsh.","Staffs.",
            "Stand.","Stat.","Statist.","str.","Stratigr.","Struct.","S.T.S.","Stud.","Subscr.",
            "Subscript.","Suff.","Suppl.","Supplic.","Suppress.","Surg.","Surv.","S.W.","syll.",
            "Symmetr.","Symp.","Syst.","Taxon.","techn.","Techn.","Technol.","Tel.","Telecomm.",
            "Telegr.","Telegr.","Teleph.","Teratol.","Terminol.","Terrestr.","Test.","Textbk.","Theat.",
            "Theatr.","Theol.","Theoret.","Thermonucl.","Thes.","Thess.","Tim.","Tit.","Topogr.","Trad.",
            "Trag.","trans.","Trans.","transf.","transl.","Transl.","Trav.","Treas.","Treat.","Treatm.",
            "Trib.","Trig.","Trigonom.","Trop.","Troub.","Troubl.","Typog.","Typogr.","U.K.","ult.","Univ.",
            "unkn.","Unnat.","Unoffic.","unstr.","Urin.","U.S.","U.S.A.F.","U.S.S.R.","Utilit.","Va.",
            "Vac.","Valedict.","Veg.","Veg. Phys.","Veg. Physiol","Venet.","Vertebr.","Vet. Med.",
            "Vet. Path.","Vet. Sci.","Vet. Surg.","Vic.","Vict.","Vind.","Vindic.","Virg.","Virol.","Voc.",
            "Vocab.","Vol.","Vols.","Vulg.","Vulg.","W. Afr.","Warwicksh.","Wd.","Westm.","Westmld.",
            "Westmorld.","Westmrld.","Will.","Wilts.","Wiltsh.","W. Ind.","W. Indies","Wis.","Wisd.",
            "wk.","Wk.","Wkly.","Wks.","Wonderf.","Worc.","Worcestersh.","Worcs.","Writ.","W. Va.",
            "Yearbk.","Yng.","Yorks.","Yorksh.","Yr.","Yrs.","Zech.","Zeitschr.","Zeph.","Zoogeogr.","Zool."};
    /**
     * Case-insensitive, and accepts both short and full English month names. For example, "may"
     * and "SEPT" match, but "Sep" does not.
     */
    private static boolean isMonthName(String word) {
        String []months = {"Jan","January","Feb","February","Mar","March","Apr","April",
                "May","May","Jun","June","Jul","July","Aug","August","Sept","September",
                "Oct","October","Nov","November","Dec","December"};
        for (String str : months) {
            if (str.equalsIgnoreCase(word)) return true;
        }
        return false;
    }
}
