package info.oblatia.tetsutomodiaviewer;

/**
 * 二つの値を保持するためのクラス
 *
 */
class IntPair
{
    /**
     * 最初の値
     */
    int first;
    /**
     * 次の値
     */
    int second;
}
