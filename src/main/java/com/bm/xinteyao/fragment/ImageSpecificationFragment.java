package com.bm.xinteyao.fragment;

/**
 * 图文详情页的说明书
 */
public class ImageSpecificationFragment extends SpecificationFragment {
}
