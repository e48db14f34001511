/*
 * Builds fallback activations. get returns an anonymous BaseActivation whose read and save do
 * nothing and whose isValid always returns false, so it never counts as valid.
 * DEFAULT_DEVICE_ACTIVATION is one such instance, built for IDevice.
 */
package pl.torvavik.os.settings.app.defaults;

import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.os.settings.device.IDevice;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public class ActivationDefaults<L extends ILock, C extends IContainer<C>> {
	public static final IActivation<IDevice> DEFAULT_DEVICE_ACTIVATION =
			get(IDevice.class);


	public static <L extends ILock, C extends IContainer<C>>
	BaseActivation<L, C> get(final Class<? extends C> classFor) {
		return new BaseActivation<L, C>() {

			@Override
			public void saveActivation(ISessionManager manager,IActivation<C> activation)
					throws InstantiationException {
			}

			@Override
			public void readActivation(ISessionManager manager) throws InstantiationException {

			}

			@Override
			public boolean isValid(ISettings settings) {
				return false;
			}

			@Override
			public int getNodeId() {
				int nodeId;
				try {
					// Creates a new instance of classFor by reflection on each call. If that
					// creation or the getter throws, the container's own id is used instead, and
					// the same applies to the name below.
					nodeId = classFor.newInstance().getNodeId();
				} catch (Exception e) {
					nodeId = super.getNodeId();
				}
				return nodeId;
			}

			@Override
			public String getNodeName() {
				String nodeName;
				try {
					nodeName = classFor.newInstance().getNodeName();
				} catch (Exception e) {
					nodeName = super.getNodeName();
				}
				return nodeName;
			}
		};
	}
}
