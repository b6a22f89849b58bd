package com.bm.xinteyao.fragment;

/**
 * 图文详情页的产品详情（图文）
 */
public class ImageProductDeteailsFragment extends ProductDeteailsFragment {
}
