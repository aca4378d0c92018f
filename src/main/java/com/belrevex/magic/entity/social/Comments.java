package com.belrevex.magic.entity.social;

//评论
public class Comments {
}
