/*
 * Pairs an int position with a TagVO in a mutable holder.
 */
package com.nordenia.superseller.vo;

public class ChoiceTagVO {

    public int position;

    public TagVO tagVO;

    public ChoiceTagVO(int position, TagVO tagVO){

        this.position = position;
        this.tagVO = tagVO;

    }

}
