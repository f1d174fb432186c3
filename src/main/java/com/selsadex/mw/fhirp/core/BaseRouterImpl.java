/*
 * Registers routes by scanning a package on the classpath. Each top-level class found there that
 * is a BaseResource is instantiated, and its path and handler are bound on the router. Scanning
 * runs from the base class's setVertx, after the router exists.
 */
package com.selsadex.mw.fhirp.core;

import com.google.common.reflect.ClassPath;
import com.google.common.reflect.ClassPath.ClassInfo;
import com.selsadex.mw.fhirp.resource.BaseResource;

import java.io.IOException;
import java.util.Set;

public class BaseRouterImpl extends BaseRouter {

	private String packagePath;

	public BaseRouterImpl(String packagePath) {
		super();
		this.packagePath = packagePath;
	}

	@Override
	protected void initRegisterationOnPath() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Set<ClassInfo> classes;
		try {
			ClassPath cp = ClassPath.from(cl);
			// Returns only the classes directly in this package, not those in subpackages.
			classes = cp.getTopLevelClasses(packagePath);

			for (ClassInfo classInfo : classes) {
				loadResourceClass(classInfo);
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	private void loadResourceClass(ClassInfo classInfo) {
		try {
			Class<?> clz = Class.forName(classInfo.getName());
			if (!BaseResource.class.isAssignableFrom(clz)) {
				System.out.println("Not a BaseResource class :: " + classInfo.getName());
				return;
			}
			// This needs an accessible no-argument constructor; on failure the error is printed
			// and only this class is skipped.
			BaseResource baseResource = (BaseResource) clz.newInstance();
			registerRoute(baseResource.getResourceHandler().getPath(),
					baseResource.getResourceHandler().getHandler());
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
			e.printStackTrace();
		}

	}

}
